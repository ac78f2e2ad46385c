package com.zendevia.player.common.widget.gateway.presentation

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Covers a video that requires an access code. */
class GatewayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        visibility = GONE
    }

    fun init() {
        visibility = VISIBLE
    }
}
