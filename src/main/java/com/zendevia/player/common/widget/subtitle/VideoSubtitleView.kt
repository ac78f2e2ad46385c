package com.zendevia.player.common.widget.subtitle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import com.zendevia.player.common.databinding.FwPlayerCommonViewSubtitleBinding
import com.zendevia.player.common.videoPlayer.VideoPlayerView

/** The subtitle line of a video page: the cues of the page's player, when subtitles are enabled. */
class VideoSubtitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = FwPlayerCommonViewSubtitleBinding.inflate(LayoutInflater.from(context), this, true)

    fun init(playerView: VideoPlayerView, isEnabled: Boolean = true) {
        isVisible = isEnabled
        playerView.player?.addOnSubtitleChangedListener { binding.liveCaption.text = it }
    }

    fun setSubtitleColors(@ColorInt textColor: Int, @ColorInt backgroundColor: Int) {
        binding.liveCaption.setTextColor(textColor)
        binding.liveCaption.setBackgroundColor(backgroundColor)
    }
}

/** The subtitle language chosen for the pager (null: off). */
class SubtitleHelper(private val languageProvider: () -> String?) {
    val currentSubtitleLanguage: String? get() = languageProvider()
}
