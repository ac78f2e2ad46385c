/*
 * Wraps the title bar's more-options icon, inflated into this frame, with a setter for its image.
 */
package com.zendevia.player.common.widget.more

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.common.widget.WidgetImage
import com.zendevia.common.widget.setWidgetImage
import com.zendevia.player.common.databinding.FwPlayerCommonViewMoreBinding

/** The title bar's more-options button; the page sets its click listener. */
class MoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = FwPlayerCommonViewMoreBinding.inflate(LayoutInflater.from(context), this, true)

    fun init() {
        // The icon is made unclickable so a tap on it falls through to this frame and the listener
        // set on it.
        binding.imgMore.isClickable = false
    }

    fun setIcon(icon: WidgetImage?) = binding.imgMore.setWidgetImage(icon)
}
