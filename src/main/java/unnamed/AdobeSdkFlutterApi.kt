/*
 * Connects eight host-side operations to Dart by binding one BasicMessageChannel per method, named
 * from a fixed prefix, the method name and an optional suffix. Each incoming message is a list of
 * arguments that is unpacked by position, cast to the expected types and passed to the api. Every
 * reply is built with wrapResult or wrapError. initSdk runs synchronously and is wrapped in a try,
 * while the other methods reply only when their callback delivers a Result. Calling setUp with a
 * null api clears every handler, so the same call also unregisters.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

import java.util.concurrent.ExecutionException

interface AdobeSdkFlutterApi {
    /**
     * Only initSdk returns directly instead of taking a callback, so setUp's handler replies as
     * soon as it returns or throws.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun initSdk(adobeConfigurationId: String, assuranceUrl: String, isAssuranceEnabled: Boolean, environment: String)
    /**
     * The callback-based methods send no reply to Dart until their callback is invoked, because
     * the reply is built inside it.
     */
    fun registerDevice(guid: String, token: String, callback: (Result<Unit>) -> Unit)
    fun trackNotificationReceive(mID: String, dID: String, callback: (Result<Unit>) -> Unit)
    fun trackNotificationClick(mID: String, dID: String, callback: (Result<Unit>) -> Unit)
    fun getAdobeWebVariable(callback: (Result<String>) -> Unit)
    fun getAdobeECID(callback: (Result<String>) -> Unit)
    fun updatePropositions(decisionScopes: List<String>, callback: (Result<String>) -> Unit)
    fun getPropositions(decisionScopes: List<String>, callback: (Result<String>) -> Unit)
    companion object {
        /** The codec used by AdobeSdkFlutterApi. */
        val codec: MessageCodec<Any?> by lazy {
            AdobeSdkFlutterApiCodec()
        }
        /** Sets up an instance of `AdobeSdkFlutterApi` to handle messages through the `binaryMessenger`. */
        fun setUp(binaryMessenger: BinaryMessenger, api: AdobeSdkFlutterApi?, messageChannelSuffix: String = "") {
            // For example, the suffix "main" yields a name ending in "initSdk.main", and an empty
            // suffix leaves the base name unchanged.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                // The channel name and codec must match the ones used on the Dart side, or
                // messages for this method are never received.
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.initSdk$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply -> 
                        val args = message as List<Any?>
                        val adobeConfigurationIdArg = args[0] as String
                        val assuranceUrlArg = args[1] as String
                        val isAssuranceEnabledArg = args[2] as Boolean
                        val environmentArg = args[3] as String
                        // Any Throwable from initSdk is caught, including its declared
                        // InterruptedException and ExecutionException. On success the reply is a
                        // one-element list holding null.
                        val wrapped: List<Any?> = try {
                            api.initSdk(adobeConfigurationIdArg, assuranceUrlArg, isAssuranceEnabledArg, environmentArg)
                            listOf<Any?>(null)
                        } catch (exception: Throwable) {
                            wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // A null handler removes any earlier registration for this channel name.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.registerDevice$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply -> 
                        val args = message as List<Any?>
                        val guidArg = args[0] as String
                        val tokenArg = args[1] as String
                        // The reply is sent only from inside this callback, and an error takes
                        // priority over reading a value.
                        api.registerDevice(guidArg, tokenArg) { result: Result<Unit> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                // Unit carries no data, so success is always reported as a null
                                // result.
                                reply.reply(wrapResult(null))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.trackNotificationReceive$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply -> 
                        val args = message as List<Any?>
                        val mIDArg = args[0] as String
                        val dIDArg = args[1] as String
                        api.trackNotificationReceive(mIDArg, dIDArg) { result: Result<Unit> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                reply.reply(wrapResult(null))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.trackNotificationClick$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply -> 
                        val args = message as List<Any?>
                        val mIDArg = args[0] as String
                        val dIDArg = args[1] as String
                        api.trackNotificationClick(mIDArg, dIDArg) { result: Result<Unit> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                reply.reply(wrapResult(null))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.getAdobeWebVariable$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    // This method takes no arguments, so the incoming message is ignored.
                    channel.setMessageHandler { _, reply -> 
                        api.getAdobeWebVariable() { result: Result<String> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                // This is reached only when no exception is present, so the value
                                // here is the success value.
                                val data = result.getOrNull()
                                reply.reply(wrapResult(data))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.getAdobeECID$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    // Same reply pattern as getAdobeWebVariable: the error is wrapped if present,
                    // otherwise the string result.
                    channel.setMessageHandler { _, reply -> 
                        api.getAdobeECID() { result: Result<String> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                val data = result.getOrNull()
                                reply.reply(wrapResult(data))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.updatePropositions$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply -> 
                        val args = message as List<Any?>
                        // Because of type erasure, this cast checks only that the value is a List.
                        // A non-String element fails only later, where it is used as a String.
                        val decisionScopesArg = args[0] as List<String>
                        api.updatePropositions(decisionScopesArg) { result: Result<String> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                val data = result.getOrNull()
                                reply.reply(wrapResult(data))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.getPropositions$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply -> 
                        val args = message as List<Any?>
                        // Unpacked the same way as updatePropositions, with the scope list as the
                        // only argument.
                        val decisionScopesArg = args[0] as List<String>
                        api.getPropositions(decisionScopesArg) { result: Result<String> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                val data = result.getOrNull()
                                reply.reply(wrapResult(data))
                            }
                        }
                    }
                } else {
                    // Clearing this last channel finishes unregistering all eight handlers when
                    // api is null.
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
