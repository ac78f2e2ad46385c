package com.zendevia.player.common.widget.playpause

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.widget.WidgetImage
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.databinding.FwPlayerCommonViewPlayButtonBinding
import com.zendevia.player.player.Player

/**
 * Play/pause button over the video: shown while paused (always with TalkBack); a tap toggles playback.
 * The view covers the video, so a tap on the video while the button is hidden pauses as the button would.
 * Frozen (during an ad), it leaves taps beside the button to the video's view, whose ad overlay holds the ad's own UI.
 */
class PlayButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), PlayPauseController {
    private val binding = FwPlayerCommonViewPlayButtonBinding.inflate(LayoutInflater.from(context), this, true)
    private var player: Player? = null
    private var state = PlayButtonState(isPlayButtonVisible = true, isPlaying = false, isFrozen = false, isTalkbackOn = false)
    var playIcon: WidgetImage? = null
    var pauseIcon: WidgetImage? = null

    init {
        binding.btnPlayPause.setOnClickListener { if (!state.isFrozen) player?.playPause() }
        setOnClickListener { binding.btnPlayPause.callOnClick() }
    }

    override fun init(player: Player) = updatePlayer(player)

    override fun updatePlayer(player: Player) {
        this.player = player
        player.addPlayerStateListener { playerState, _, _ ->
            render(state.copy(isPlaying = playerState is PlayerState.Playing, isTalkbackOn = context.isTalkbackEnabled()))
        }
        render(state.copy(isPlaying = player.isPlaying(), isTalkbackOn = context.isTalkbackEnabled()))
    }

    fun setIcons(playIcon: WidgetImage?, pauseIcon: WidgetImage?) {
        this.playIcon = playIcon
        this.pauseIcon = pauseIcon
        render(state)
    }

    override fun freeze() = render(state.copy(isFrozen = true))
    override fun unfreeze() = render(state.copy(isFrozen = false))

    private fun render(newState: PlayButtonState) {
        state = newState
        isClickable = !newState.isFrozen
        val ui = newState.toPlayUiState(playIcon, pauseIcon)
        binding.btnPlayPause.isVisible = ui.isButtonVisible
        binding.btnPlayPause.isEnabled = ui.isButtonEnabled
        binding.btnPlayPause.alpha = ui.buttonAlpha
        binding.btnPlayPause.contentDescription = context.getString(ui.buttonContentDescription)
        binding.btnPlayPause.setImageResource(ui.buttonDrawableRes)
        binding.btnPlayPause.setColorFilter(ui.buttonTintColor)
    }
}
