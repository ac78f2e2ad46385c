/*
 * A FrameLayout that shows live subtitle text: its layout is inflated into itself on construction,
 * and init registers the view as a listener on a PlayerSubtitleObservable, so caption updates
 * start only after that call.
 */
package com.zendevia.player.common.widget.subtitle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewSubtitleBinding
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.observable.PlayerSubtitleObservable

class SubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SubtitleListener {

    private val binding = FwPlayerCommonViewSubtitleBinding
        .inflate(LayoutInflater.from(context), this, true)

    fun init(subtitleObservable: PlayerSubtitleObservable) {
        subtitleObservable.addOnSubtitleChangedListener(this)
    }

    /**
     * Assigns rather than appends, so each new cue overwrites the previous caption.
     */
    override fun onSubtitleChanged(cueText: String) {
        binding.liveCaption.text = cueText
    }
}
