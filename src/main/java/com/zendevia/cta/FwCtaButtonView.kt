package com.zendevia.cta

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.cta.databinding.FwCtaBtnCtaBinding

/**
 * The call-to-action button of a video page. It is shown while the page is the visible one, once a
 * call to action is set; a tap runs it.
 */
class FwCtaButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = FwCtaBtnCtaBinding.inflate(LayoutInflater.from(context), this)
    private var action: (() -> Unit)? = null
    private var isPlayerVisible = false
    var videoDurationMs = 0L
        private set

    init {
        binding.cta.isVisible = false
        binding.cta.setOnClickListener { action?.invoke() }
    }

    fun onViewCreated(videoDurationMs: Long) {
        this.videoDurationMs = videoDurationMs
    }

    fun setCallToAction(text: CharSequence, action: () -> Unit) {
        binding.cta.text = text
        this.action = action
        render()
    }

    fun onPlayerVisibilityChanged(visible: Boolean) {
        isPlayerVisible = visible
        render()
    }

    private fun render() {
        binding.cta.isVisible = isPlayerVisible && action != null
    }
}
