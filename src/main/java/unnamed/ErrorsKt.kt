package unnamed

import android.util.Log

/**
 * Wraps an error that was thrown from the plugin or during message handling.
 *
 * If exception is a [ChannelException], [ChannelException.code], [ChannelException.message],
 * and [ChannelException.details] are used in the error list.
 */
fun wrapError(exception: Throwable): List<Any?> {
  // A ChannelException keeps its own code, message and details.
  return if (exception is ChannelException) {
    listOf(
      exception.code,
      exception.message,
      exception.details
    )
  } else {
    // Other throwables use the class's simple name as the code and put the cause and stack trace
    // in the details.
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}

/**
 * Wraps a successful result from the plugin or during message handling.
 */
fun wrapResult(result: Any?): List<Any?> {
  return listOf(result)
}
