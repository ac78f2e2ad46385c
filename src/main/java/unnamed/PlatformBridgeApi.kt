package unnamed

import Hk.a_2
import Hk.b_2
import Hk.h_2

interface PlatformBridgeApi {
  /** Returns the current UI mode. */
  fun getCurrentUIMode(): UIMode

  /** Returns the current ATT status. */
  fun getATTStatus(): ATTStatus

  /** Requests ATT authorization and reports the resulting status through [callback]. */
  fun requestATT(callback: (Result<ATTStatus>) -> Unit)

  companion object {
    /** The codec used by PlatformBridgeApi. */
    val codec: h_2<Any?> by lazy {
      EnumAwareCodec()
    }

    /**
     * Sets up an instance of `PlatformBridgeApi` to handle messages through the
     * `binaryMessenger`.
     */
    fun setUp(
      binaryMessenger: b_2,
      api: PlatformBridgeApi?,
      messageChannelSuffix: String = "",
    ) {
      // An empty suffix keeps the base channel name; a suffix "x" appends ".x", so several
      // instances can use separate channels.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel =
          a_2(
            binaryMessenger,
            "dev.flutter.pigeon.platform_bridge.PlatformBridge.requestATT$separatedMessageChannelSuffix",
            codec
          )
        if (api != null) {
          // The reply is sent only when requestATT calls its callback, which may happen after this
          // handler returns.
          channel.e { _, reply ->
            api.requestATT { result: Result<ATTStatus> ->
              val error = result.exceptionOrNull()
              // A failed result replies with the three-element error list; success replies with a
              // one-element list holding the status.
              if (error != null) {
                reply.a(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(wrapResult(data))
              }
            }
          }
        } else {
          channel.e(null)
        }
      }
      run {
        val channel =
          a_2(
            binaryMessenger,
            "dev.flutter.pigeon.platform_bridge.PlatformBridge.getATTStatus$separatedMessageChannelSuffix",
            codec
          )
        if (api != null) {
          channel.e { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getATTStatus())
            } catch (exception: Throwable) {
              wrapError(exception)
            }
            reply.a(wrapped)
          }
        } else {
          channel.e(null)
        }
      }
      run {
        val channel =
          a_2(
            binaryMessenger,
            "dev.flutter.pigeon.platform_bridge.PlatformBridge.getCurrentUIMode$separatedMessageChannelSuffix",
            codec
          )
        if (api != null) {
          channel.e { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getCurrentUIMode())
            } catch (exception: Throwable) {
              wrapError(exception)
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
