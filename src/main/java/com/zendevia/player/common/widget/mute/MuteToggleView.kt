package com.zendevia.player.common.widget.mute

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.common.widget.WidgetImage
import com.zendevia.common.widget.setWidgetImage
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.Playable
import com.zendevia.player.player.controller.PlayerMuteController

/**
 * The title bar's mute toggle. The pager's shared audio state decides; the page's player follows
 * it, so a page opens as muted as the one before.
 */
class MuteToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = com.zendevia.player.common.databinding.FwPlayerCommonViewMuteControlBinding.inflate(LayoutInflater.from(context), this)
    private var player: PlayerMuteController? = null
    private var audioState: AudioStateObservable? = null
    var playable: Playable? = null
        private set

    init {
        setOnClickListener { audioState?.toggle(); apply() }
        render(false)
    }

    fun init(player: PlayerMuteController, playable: Playable, audioStateObservable: AudioStateObservable) {
        this.player = player
        this.playable = playable
        this.audioState = audioStateObservable
        player.addOnMuteListener { render(it) }
        apply()
    }

    fun setIcons(muteIcon: WidgetImage?, unmuteIcon: WidgetImage?) {
        binding.mute.setWidgetImage(muteIcon)
        binding.unmute.setWidgetImage(unmuteIcon)
    }

    /** Brings the player to the shared state (after another page changed it). */
    fun apply() {
        val muted = audioState?.isMuted?.value ?: return
        player?.run { if (muted) mute() else unmute() }
        render(muted)
    }

    private fun render(muted: Boolean) {
        binding.mute.isVisible = !muted
        binding.unmute.isVisible = muted
    }
}
