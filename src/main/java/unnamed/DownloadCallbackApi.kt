/*
 * Sends download progress and lifecycle events from the platform to Flutter, each over a
 * BasicMessageChannel named by method plus an optional suffix. Every send builds the name, posts
 * its arguments or null, and maps the reply into a Result for the caller's callback: a list of
 * more than one item is an error, any shorter list is success, and a non-list reply becomes a
 * channel error. Each call creates its own channel, so calls need no set order.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Sends DownloadCallback messages to Flutter.
 */
class DownloadCallbackApi(
  val binaryMessenger: BinaryMessenger,
  val messageChannelSuffix: String = "",
) {
  companion object {
    /** The codec used by DownloadCallback. */
    val codec: MessageCodec<Any?> by lazy {
      VtoMessageCodec()
    }
  }

  /**
   * Sends onFailure with the error text [eArg] and the stack trace [stkArg].
   */
  fun onFailure(eArg: String, stkArg: String, callback: (Result<Unit>) -> Unit) {
    // An empty suffix adds nothing, while suffix "beta" makes the name end in onFailure.beta.
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.perfect_lib.DownloadCallback.onFailure$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
    // Arguments go as a positional list: error text at index 0, stack trace at index 1.
    channel.send(listOf(eArg, stkArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          // An error reply is read as code, message and nullable details from positions 0, 1 and
          // 2.
          callback(Result.failure(DownloadCallbackError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          // An empty or one-item list means the call was handled without error.
          callback(Result.success(Unit))
        }
      } else {
        // A reply that is not a list, including null, is reported as an error built for this
        // channel name.
        callback(Result.failure(ChannelErrorFactory.create(channelName)))
      }
    }
  }

  /**
   * Sends onProgress with [progressArg].
   */
  fun onProgress(progressArg: Double, callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.perfect_lib.DownloadCallback.onProgress$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
    // The single Double is still wrapped in a list.
    channel.send(listOf(progressArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(DownloadCallbackError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(ChannelErrorFactory.create(channelName)))
      }
    }
  }

  /**
   * Sends onStart.
   */
  fun onStart(callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.perfect_lib.DownloadCallback.onStart$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
    // No arguments, so the message is null.
    channel.send(null) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(DownloadCallbackError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(ChannelErrorFactory.create(channelName)))
      }
    }
  }

  /**
   * Sends onSuccess.
   */
  fun onSuccess(callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.perfect_lib.DownloadCallback.onSuccess$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
    channel.send(null) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(DownloadCallbackError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(ChannelErrorFactory.create(channelName)))
      }
    }
  }
}
