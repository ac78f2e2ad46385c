/*
 * Writes error, warning and debug messages to android.util.Log. Each message is built lazily, only
 * after the level check passes. Every entry is tagged with the caller's line number and prefixed
 * with the caller's file name, both found by scanning the current thread's stack trace.
 */
package com.torbedex.bridge.utils

import android.util.Log

object FWLogUtils {

    /**
     * Frames from Thread and from this object are skipped when looking for the caller.
     */
    private val NO_LOG_LIST = setOf(Thread::class.java.name, FWLogUtils::class.java.name)

    /**
     * Messages with a log level greater than or equal to logLevel will be output.
     */
    private var logLevel = Log.ASSERT

    @JvmStatic
    fun logError(lazyMessage: () -> String) {
        log(level = Log.ERROR, lazyMessage = lazyMessage)
    }

    @JvmStatic
    fun logWarning(lazyMessage: () -> String) {
        log(level = Log.WARN, lazyMessage = lazyMessage)
    }

    @JvmStatic
    fun logDebug(lazyMessage: () -> String) {
        log(level = Log.DEBUG, lazyMessage = lazyMessage)
    }

    private fun getCallerInfo(): Pair<String, Int> {
        for (element in Thread.currentThread().stackTrace.withIndex()) {
            // The first two frames are passed over before the filter list is checked.
            if (element.index < 2)
                continue

            val classname = element.value.className
            val filename = element.value.fileName
            val lineNumber = element.value.lineNumber
            if (NO_LOG_LIST.contains(classname))
                continue
            // Removes the extension, so "MainActivity.kt" gives "MainActivity". A name with no dot
            // gives an empty string because max(-1, 0) is 0.
            val classShortName = filename.substring(0, Math.max(filename.lastIndexOf('.'), 0))
            return Pair(classShortName, lineNumber)
        }

        return Pair(FWLogUtils::class.java.simpleName, 0)
    }

    private fun log(level: Int, lazyMessage: (() -> String)? = null, e: Throwable? = null) {
        // Log priorities rise from DEBUG through ERROR to ASSERT, so a message passes only when
        // its level is at least logLevel.
        if (level < logLevel)
            return

        var message = lazyMessage?.invoke().orEmpty()

        // An empty message is dropped unless a throwable is given, in which case "null" is logged
        // with it.
        if (message.isEmpty()) {
            if (e == null)
                return
            else
                message = "null"
        }

        val callerInfo = getCallerInfo()
        val className = callerInfo.first
        val lineNumber = callerInfo.second
        // The line number becomes the tag, padded with underscores to three characters: 7 gives
        // "__7", 42 gives "_42", and 123 stays "123".
        val lineNumberStr = if (lineNumber < 10)
            "__$lineNumber"
        else if (lineNumber < 100) "_$lineNumber" else lineNumber.toString()
        val segmentsSize: Int = 4000
        // Long messages go out in 4000-character pieces at the same level. A 9000-character
        // message logs 4000, then 4000, then the last 1000 together with the throwable.
        while (message.length > segmentsSize) {
            val logContent = message.substring(0, segmentsSize)
            message = message.substring(segmentsSize)
            when (level) {
                Log.ERROR -> Log.e(lineNumberStr, "$className: $logContent")
                Log.WARN -> Log.w(lineNumberStr, "$className: $logContent")
                Log.INFO -> Log.i(lineNumberStr, "$className: $logContent")
                Log.DEBUG -> Log.d(lineNumberStr, "$className: $logContent")
            }
        }

        // Any level other than these four produces no output.
        when (level) {
            Log.ERROR -> Log.e(lineNumberStr, "$className: $message", e)
            Log.WARN -> Log.w(lineNumberStr, "$className: $message", e)
            Log.INFO -> Log.i(lineNumberStr, "$className: $message", e)
            Log.DEBUG -> Log.d(lineNumberStr, "$className: $message", e)
        }
    }
}
