/*
 * Declares the platform calls Flutter can make for the UI mode and ATT status, and setUp binds
 * each to its own BasicMessageChannel. setUp registers three channels named by method plus an
 * optional suffix, and a null api clears all three handlers instead. The getters reply at once
 * with a one-element list or an error triple, while requestATT replies only when its callback
 * fires.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface PlatformBridgeApi {
  /** Returns the current UI mode. */
  fun getCurrentUIMode(): UIMode

  /** Returns the current ATT status. */
  fun getATTStatus(): ATTStatus

  /** Requests ATT authorization and reports the resulting status through [callback]. */
  fun requestATT(callback: (Result<ATTStatus>) -> Unit)

  companion object {
    /** The codec used by PlatformBridgeApi. */
    val codec: MessageCodec<Any?> by lazy {
      // EnumAwareCodec writes ATTStatus under tag 129 and UIMode under tag 130, each followed by
      // its raw integer, so both enums can cross the channel.
      EnumAwareCodec()
    }

    /**
     * Sets up an instance of `PlatformBridgeApi` to handle messages through the
     * `binaryMessenger`.
     */
    fun setUp(
      binaryMessenger: BinaryMessenger,
      api: PlatformBridgeApi?,
      messageChannelSuffix: String = "",
    ) {
      // With suffix "beta" the first name ends in requestATT.beta; an empty suffix leaves every
      // name unchanged.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel =
          BasicMessageChannel(
            binaryMessenger,
            "dev.flutter.pigeon.platform_bridge.PlatformBridge.requestATT$separatedMessageChannelSuffix",
            codec
          )
        if (api != null) {
          // The handler returns without replying; the reply is sent later from inside the
          // callback, once requestATT completes.
          channel.setMessageHandler { _, reply ->
            api.requestATT { result: Result<ATTStatus> ->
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
        val channel =
          BasicMessageChannel(
            binaryMessenger,
            "dev.flutter.pigeon.platform_bridge.PlatformBridge.getATTStatus$separatedMessageChannelSuffix",
            codec
          )
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getATTStatus())
            } catch (exception: Throwable) {
              // Any Throwable becomes a three-item error list, so the failure is sent back as a
              // reply rather than leaving the handler.
              wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
          BasicMessageChannel(
            binaryMessenger,
            "dev.flutter.pigeon.platform_bridge.PlatformBridge.getCurrentUIMode$separatedMessageChannelSuffix",
            codec
          )
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getCurrentUIMode())
            } catch (exception: Throwable) {
              wrapError(exception)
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
