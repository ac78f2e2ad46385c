/*
 * Turns any Throwable into a three-item list. FlutterError2 keeps its code, message and details,
 * and other throwables give their class name, text, cause and stack trace.
 */
package unnamed

import android.util.Log

fun Throwable.toErrorList(): List<Any?> {
    return buildErrorList(this)
}

fun buildErrorList(exception: Throwable): List<Any?> {
    return when (exception) {
        is FlutterError2 -> listOf(exception.code, exception.message, exception.details)
        else -> listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
        )
    }
}
