/*
 * Maps playback, frozen and TalkBack flags plus optional custom icons to a PlayButtonUiState,
 * choosing icon, tint and description by isPlaying.
 */
package com.zendevia.player.common.widget.playpause

import android.graphics.Color
import com.zendevia.common.widget.WidgetImage
import com.zendevia.player.common.R

internal data class PlayButtonState(
    val isPlayButtonVisible: Boolean,
    val isPlaying: Boolean,
    val isFrozen: Boolean,
    val isTalkbackOn: Boolean
) {
    companion object {
        private const val ALPHA_ON_DEFAULT = 1f
        private const val ALPHA_ON_TALKBACK = 0.5f
    }

    /**
     * The button is visible when paused or under TalkBack, and enabled only when not frozen and
     * either isPlayButtonVisible or TalkBack is on. For example, isPlaying=true with TalkBack off
     * hides the button. TalkBack also lowers the alpha to 0.5.
     */
    fun toPlayUiState(playIcon: WidgetImage?, pauseIcon: WidgetImage?): PlayButtonUiState =
        PlayButtonUiState(
            isButtonVisible = !isPlaying || isTalkbackOn,
            isButtonEnabled = (isPlayButtonVisible && !isFrozen) || (isTalkbackOn && !isFrozen),
            buttonAlpha = if (isTalkbackOn) ALPHA_ON_TALKBACK else ALPHA_ON_DEFAULT,
            buttonContentDescription = getButtonContentDescription(),
            buttonDrawableRes = getButtonDrawable(playIcon, pauseIcon),
            buttonTintColor = getButtonTintColor(playIcon, pauseIcon),
        )

    /**
     * A supplied icon's drawable wins. Without one, the bundled pause or play drawable is used,
     * mirroring the white tint fallback below.
     */
    private fun getButtonDrawable(playIcon: WidgetImage?, pauseIcon: WidgetImage?): Int =
        if (isPlaying) {
            pauseIcon?.drawableRes ?: R.drawable.fw_player_common__button_pause
        } else {
            playIcon?.drawableRes ?: R.drawable.fw_player_common__button_play
        }

    private fun getButtonContentDescription() = if (isPlaying) {
        R.string.fw_player_common__talkback_playback_pause_btn
    } else {
        R.string.fw_player_common__talkback_playback_play_btn
    }

    private fun getButtonTintColor(playIcon: WidgetImage?, pauseIcon: WidgetImage?) =
        if (isPlaying) {
            pauseIcon?.tintColor ?: Color.WHITE
        } else {
            playIcon?.tintColor ?: Color.WHITE
        }
}
