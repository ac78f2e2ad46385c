/*
 * Registers Kotlin handlers for the four SmpFlutterApi calls that arrive from Flutter, one
 * BasicMessageChannel per method, each named by the method plus an optional dot-joined suffix.
 * Each handler unpacks the argument list, calls the api and replies with either a one-element
 * result list or the error list from ErrorHelper. Passing a null api clears all four handlers
 * instead.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface SmpFlutterApi {
	fun initialise(smpAppId: String)
	/**
	 * The returned Boolean, possibly null, is sent back as the single element of the reply list.
	 */
	fun setSmpOptIn(optInStatus: Boolean): Boolean?
	fun setSmpGuid(guid: String)
	fun clearSmpData()

	companion object {
		/** The codec used by SmpFlutterApi. */
		val codec : MessageCodec<Any?> by lazy {
			PassthroughCodecAlt()
		}

		/** Sets up an instance of `SmpFlutterApi` to handle messages through the `binaryMessenger`. */
		fun setUp(binaryMessenger: BinaryMessenger, api: SmpFlutterApi?, messageChannelSuffix: String = "") {
			val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.initialise$separatedMessageChannelSuffix", codec)
				if (api != null) {
					channel.setMessageHandler { message, reply ->
						val args = message as List<Any?>
						// Arguments arrive as a list in the declared parameter order, so element 0
						// holds the app id.
						val smpAppIdArg = args[0] as String
						val wrapped: List<Any?> = try {
							api.initialise(smpAppIdArg)
							// A void call succeeds with a one-element list holding null, which the
							// caller reads as success.
							listOf(null)
						} catch (exception: Throwable) {
							// Any Throwable, including Errors, is caught and turned into an error
							// list instead of escaping the handler.
							ErrorHelper.wrapError(exception)
						}
						reply.reply(wrapped)
					}
				} else {
					// A null api removes this channel's handler, so later messages on it find no
					// handler.
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.setSmpOptIn$separatedMessageChannelSuffix", codec)
				if (api != null) {
					channel.setMessageHandler { message, reply ->
						val args = message as List<Any?>
						val optInStatusArg = args[0] as Boolean
						val wrapped: List<Any?> = try {
							listOf(api.setSmpOptIn(optInStatusArg))
						} catch (exception: Throwable) {
							ErrorHelper.wrapError(exception)
						}
						reply.reply(wrapped)
					}
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.setSmpGuid$separatedMessageChannelSuffix", codec)
				if (api != null) {
					channel.setMessageHandler { message, reply ->
						val args = message as List<Any?>
						val guidArg = args[0] as String
						val wrapped: List<Any?> = try {
							api.setSmpGuid(guidArg)
							listOf(null)
						} catch (exception: Throwable) {
							ErrorHelper.wrapError(exception)
						}
						reply.reply(wrapped)
					}
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.clearSmpData$separatedMessageChannelSuffix", codec)
				if (api != null) {
					channel.setMessageHandler { message, reply ->
						val wrapped: List<Any?> = try {
							api.clearSmpData()
							listOf(null)
						} catch (exception: Throwable) {
							ErrorHelper.wrapError(exception)
						}
						reply.reply(wrapped)
					}
				} else {
					channel.setMessageHandler(null)
				}
			}
		}
	}
}
