/*
 * Sends a named event with a string map from the host to Dart over a Pigeon message channel and
 * turns Dart's reply into a Kotlin Result for the callback.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class EventChannelApi(
	private val binaryMessenger: BinaryMessenger,
	private val messageChannelSuffix: String = ""
) {
	companion object {
		/** The codec used by EventChannelApi. */
		val codec: MessageCodec<Any?> by lazy {
			ExtendedAdobeCodec()
		}
	}
	fun sendEvent(nameArg: String, dataArg: Map<String, String>, callback: (Result<kotlin.Unit>) -> Unit) {
		// An empty suffix leaves the channel name bare, while a suffix "a" makes it end in
		// "sendEvent.a", so separate instances can use separate channels.
		val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
		val channelName = "dev.flutter.pigeon.perfect_lib.EventChannelApi.sendEvent$separatedMessageChannelSuffix"
		val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
		channel.send(listOf(nameArg, dataArg)) {
			if (it is List<*>) {
				// A reply of more than one item is the error triple [code, message, details], and
				// a one-item list is success. Any reply that is not a list, null included, means
				// no handler answered on the channel.
				if (it.size > 1) {
					callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
				} else {
					callback(Result.success(Unit))
				}
			} else {
				callback(Result.failure(ChannelErrorFactory.create(channelName)))
			}
		}
	}
}
