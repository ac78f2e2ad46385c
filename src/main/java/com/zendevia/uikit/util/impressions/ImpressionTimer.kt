package com.zendevia.uikit.util.impressions

import android.os.Handler
import android.os.Looper

/** Runs one check after a delay on the main thread; a new record replaces the pending one. */
class ImpressionTimer(private val handler: Handler = Handler(Looper.getMainLooper())) {
    private var pending: Runnable? = null

    fun startRecord(millis: Long, onRecorded: () -> Unit) {
        cancelRecord()
        pending = Runnable { pending = null; onRecorded() }.also { handler.postDelayed(it, millis) }
    }

    fun cancelRecord() {
        pending?.let(handler::removeCallbacks)
        pending = null
    }
}
