package unnamed

import Hk.a_2
import Hk.b_2
import Hk.h_2

class EventChannelApi(
	private val binaryMessenger: b_2,
	private val messageChannelSuffix: String = ""
) {
	companion object {
		/** The codec used by EventChannelApi. */
		val codec: h_2<Any?> by lazy {
			ExtendedAdobeCodec()
		}
	}
	fun sendEvent(nameArg: String, dataArg: Map<String, String>, callback: (Result<kotlin.Unit>) -> Unit) {
		val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
		val channelName = "dev.flutter.pigeon.perfect_lib.EventChannelApi.sendEvent$separatedMessageChannelSuffix"
		val channel = a_2(binaryMessenger, channelName, codec)
		channel.d(listOf(nameArg, dataArg)) {
			if (it is List<*>) {
				if (it.size > 1) {
					callback(Result.failure(FlutterError3(it[0] as String, it[1] as String, it[2] as String?)))
				} else {
					callback(Result.success(Unit))
				}
			} else {
				callback(Result.failure(ChannelErrorFactory.create(channelName)))
			}
		}
	}
}
