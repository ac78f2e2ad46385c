package com.zendevia.utility.internal

import android.os.SystemClock
import android.view.View

/** A click listener that lets one click through per [interval] ms. */
abstract class SingleClickListener(private val interval: Long = 600L) : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onSingleClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < interval) return
        lastClick = now
        onSingleClick(view)
    }
}
