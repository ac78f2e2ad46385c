/*
 * Wires the title bar's close button. init stores what the page plays and sends a tap on the icon
 * or on the whole frame to the same close callback, while a long press on the frame runs the
 * fullscreen callback. setIcon only swaps the icon's image.
 */
package com.zendevia.player.common.widget.close

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.common.widget.WidgetImage
import com.zendevia.common.widget.setWidgetImage
import com.zendevia.player.common.databinding.FwPlayerCommonViewCloseBinding
import com.zendevia.player.player.Player

/** The title bar's close button. */
class CloseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = FwPlayerCommonViewCloseBinding.inflate(LayoutInflater.from(context), this, true)

    /** What the page plays; a livestream page passes its livestream player's state observable. */
    sealed interface PlaybackSource {
        data class Video(val player: Player) : PlaybackSource
        data class Livestream(val livestreamStateObservable: Any) : PlaybackSource
    }

    var playbackSource: PlaybackSource? = null
        private set

    fun init(onClick: () -> Unit, onFullscreenClick: () -> Unit = {}, playbackSource: PlaybackSource? = null) {
        this.playbackSource = playbackSource
        // Both listeners are set so a tap closes whether it lands on the icon or on the frame
        // around it. The long-press handler returns true to consume the press, so no click follows
        // it. Calling init again replaces all three listeners and the stored source.
        binding.imgClose.setOnClickListener { onClick() }
        setOnClickListener { onClick() }
        setOnLongClickListener { onFullscreenClick(); true }
    }

    fun setIcon(icon: WidgetImage?) = binding.imgClose.setWidgetImage(icon)
}
