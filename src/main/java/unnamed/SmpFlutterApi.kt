package unnamed

import Hk.a_2
import Hk.b_2
import Hk.h_2

interface SmpFlutterApi {
	fun initialise(smpAppId: String)
	fun setSmpOptIn(optInStatus: Boolean): Boolean?
	fun setSmpGuid(guid: String)
	fun clearSmpData()

	companion object {
		/** The codec used by SmpFlutterApi. */
		val codec : h_2<Any?> by lazy {
			PassthroughCodecAlt()
		}

		/** Sets up an instance of `SmpFlutterApi` to handle messages through the `binaryMessenger`. */
		fun setUp(binaryMessenger: b_2, api: SmpFlutterApi?, messageChannelSuffix: String = "") {
			// An empty suffix leaves channel names unchanged; suffix "a" gives names ending
			// "initialise.a".
			val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
			run {
				val channel = a_2(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.initialise$separatedMessageChannelSuffix", codec)
				// A null api clears each handler so these channels stop answering.
				if (api != null) {
					channel.e { message, reply ->
						val args = message as List<Any?>
						val smpAppIdArg = args[0] as String
						val wrapped: List<Any?> = try {
							api.initialise(smpAppIdArg)
							// A one-element list signals success; failures reply with the longer
							// list from wrapError.
							listOf(null)
						} catch (exception: Throwable) {
							ErrorHelper.wrapError(exception)
						}
						reply.a(wrapped)
					}
				} else {
					channel.e(null)
				}
			}
			run {
				val channel = a_2(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.setSmpOptIn$separatedMessageChannelSuffix", codec)
				if (api != null) {
					channel.e { message, reply ->
						val args = message as List<Any?>
						val optInStatusArg = args[0] as Boolean
						val wrapped: List<Any?> = try {
							// The result, even null, is sent as the single success element.
							listOf(api.setSmpOptIn(optInStatusArg))
						} catch (exception: Throwable) {
							ErrorHelper.wrapError(exception)
						}
						reply.a(wrapped)
					}
				} else {
					channel.e(null)
				}
			}
			run {
				val channel = a_2(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.setSmpGuid$separatedMessageChannelSuffix", codec)
				if (api != null) {
					channel.e { message, reply ->
						val args = message as List<Any?>
						val guidArg = args[0] as String
						val wrapped: List<Any?> = try {
							api.setSmpGuid(guidArg)
							listOf(null)
						} catch (exception: Throwable) {
							ErrorHelper.wrapError(exception)
						}
						reply.a(wrapped)
					}
				} else {
					channel.e(null)
				}
			}
			run {
				val channel = a_2(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.clearSmpData$separatedMessageChannelSuffix", codec)
				if (api != null) {
					channel.e { message, reply ->
						val wrapped: List<Any?> = try {
							api.clearSmpData()
							listOf(null)
						} catch (exception: Throwable) {
							ErrorHelper.wrapError(exception)
						}
						reply.a(wrapped)
					}
				} else {
					channel.e(null)
				}
			}
		}
	}
}
