package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The heart button: a tap shows a heart (at most one per [Params.showFrequency] ms) and reports it. */
internal class HeartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    data class Params(val showFrequency: Int, val hideAfterInactiveMs: Int)

    private var lastShownAt = Long.MIN_VALUE / 2

    fun init(params: Params, onHeartShown: () -> Unit) {
        setOnClickListener {
            val now = SystemClock.uptimeMillis()
            if (now - lastShownAt < params.showFrequency) return@setOnClickListener
            lastShownAt = now
            onHeartShown()
        }
    }
}
