/*
 * Converts any Throwable into a three-element list of code, message and details; wrapError simply
 * delegates to createErrorList.
 */
package unnamed

import android.util.Log

object ErrorUtils {

    @JvmStatic
    fun wrapError(e: Throwable): List<Any?> {
        return createErrorList(e)
    }

    @JvmStatic
    fun createErrorList(exception: Throwable): List<Any?> {
        return if (exception is FlutterError) {
            listOf(exception.code, exception.message, exception.details)
        } else {
            // Other throwables use the simple class name as code and put cause plus stack trace in
            // details.
            listOf(
                exception.javaClass.simpleName,
                exception.toString(),
                "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
            )
        }
    }
}
