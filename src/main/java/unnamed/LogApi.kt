/*
 * Sends a log level and a message to the Flutter side over a BasicMessageChannel built for each
 * call, then reports the reply through a Result callback.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class LogApi(
	private val binaryMessenger: BinaryMessenger,
	private val messageChannelSuffix: String = ""
) {
	companion object {
		/** The codec used by LogApi. */
		val codec: MessageCodec<Any?> by lazy {
			ExtendedAdobeCodec()
		}
	}
	fun log(levelArg: AssuranceLevel, messageArg: String, callback: (Result<kotlin.Unit>) -> Unit) {
		// A suffix "a" gives a channel name ending in "log.a"; an empty suffix adds nothing.
		val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
		val channelName = "dev.flutter.pigeon.perfect_lib.PerfectLibLogger.log$separatedMessageChannelSuffix"
		val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
		channel.send(listOf(levelArg, messageArg)) {
			// A reply with more than one element is an error; a reply that is not a list, such as
			// null, means the channel failed.
			if (it is List<*>) {
				if (it.size > 1) {
					callback(Result.failure(LoggerError(it[0] as String, it[1] as String, it[2] as String?)))
				} else {
					callback(Result.success(Unit))
				}
			} else {
				callback(Result.failure(LoggerChannelError.create(channelName)))
			}
		}
	}
}
