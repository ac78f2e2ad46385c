/*
 * Declares the host-side operations that Dart code reaches over platform channels, and binds each
 * one to its own BasicMessageChannel. setUp registers one handler per operation. Each handler
 * unpacks positional arguments from the incoming list, calls the implementation and replies
 * through ChannelError or with a plain list. Operations that take a callback reply only when that
 * callback runs; the others reply at once. Calling setUp with a null api clears all six handlers
 * instead.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Generated interface from Pigeon that represents a handler of messages from Flutter.
 */
interface TrustArcFlutterApi {
  /**
   * The reply for this channel is sent only from inside callback, so nothing reaches Dart until
   * the implementation invokes it.
   */
  fun initialise(domainKey: String, languageCode: String, callback: (Result<Boolean>) -> Unit)
  fun setFirebaseAnalyticsEnabled(enabled: Boolean)
  fun showConsentManager(callback: (Result<Unit>) -> Unit)
  /**
   * Synchronous return values travel as the single element of the reply list, so a null result
   * still arrives as a one-element list holding null.
   */
  fun isConsentPresent(): Boolean?
  fun getStoredConsentData(): Map<String, Any?>?
  fun getWebScript(): String?

  companion object {
    /** The codec used by TrustArcFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Built lazily on first access, so every channel created in setUp shares this one codec
      // instance.
      TrustArcCodec()
    }
    /** Sets up an instance of `TrustArcFlutterApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: TrustArcFlutterApi?, messageChannelSuffix: String = "") {
      // A suffix of "eu" yields ".eu", so a channel name ends in "initialise.eu". An empty suffix
      // leaves every name unchanged.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.initialise$separatedMessageChannelSuffix", codec)
        // A null api removes this channel's handler instead of registering one. Each block below
        // repeats this choice.
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments are positional: index 0 must be the domain key and index 1 the language
            // code, both non-null strings.
            val domainKeyArg = args[0] as String
            val languageCode = args[1] as String
            api.initialise(domainKeyArg, languageCode) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              // Exactly one reply is sent per callback invocation, through either the error path
              // or the result path.
              if (error != null) {
                reply.reply(ChannelError.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(ChannelError.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.setFirebaseAnalyticsEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val enabledArg = args[0] as Boolean
            // Exceptions from the implementation are caught here and turned into the reply, so the
            // handler itself does not throw.
            val wrapped: List<Any?> = try {
              api.setFirebaseAnalyticsEnabled(enabledArg)
              // The method returns Unit, so success is signalled by a one-element list holding
              // null.
              listOf(null)
            } catch (exception: Throwable) {
              ChannelError.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.showConsentManager$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The incoming message is ignored because showConsentManager takes no arguments.
          channel.setMessageHandler { _, reply ->
            api.showConsentManager { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(ChannelError.wrapError(error))
              } else {
                // Result<Unit> carries no data, so the success reply wraps null.
                reply.reply(ChannelError.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.isConsentPresent$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.isConsentPresent())
            } catch (exception: Throwable) {
              ChannelError.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.getStoredConsentData$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val wrapped: List<Any?> = try {
              // The returned map, which may be null, becomes the only list element and is encoded
              // by codec.
              listOf(api.getStoredConsentData())
            } catch (exception: Throwable) {
              ChannelError.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.getWebScript$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getWebScript())
            } catch (exception: Throwable) {
              ChannelError.wrapError(exception)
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
