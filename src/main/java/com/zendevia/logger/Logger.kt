/*
 * Defines the SDK's four log levels and a logcat implementation that writes each message at the
 * matching android.util.Log level under one tag, FwSDK unless another is given.
 */
package com.zendevia.logger

import android.util.Log

/** The SDK's log. */
interface Logger {
    fun e(message: String)
    fun w(message: String)
    fun i(message: String)
    fun v(message: String)
}

/** A Logger writing to logcat under [tag]. */
class LogcatLogger(private val tag: String = "FwSDK") : Logger {
    override fun e(message: String) { Log.e(tag, message) }
    override fun w(message: String) { Log.w(tag, message) }
    override fun i(message: String) { Log.i(tag, message) }
    override fun v(message: String) { Log.v(tag, message) }
}
