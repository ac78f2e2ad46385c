/*
 * Base view that sorts the player's current layout into auto-play, minimized (picture-in-picture),
 * full screen or default, and passes each result to a subclass. A new check runs when the view's
 * size changes and when the attached player reports that playback started. initPlayer must be
 * called first, because it registers the view as the player's observer; without it no playback
 * events arrive and isAutoPlay stays false. The result from the first check after playback starts
 * is kept as the initial state.
 */
package com.zendevia.player.player.layout

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.player.Player

abstract class FwPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), PlaybackEventObserver {

    abstract val exoPlayerView: PlayerView

    var initialVideoPlayerLayoutState: VideoPlayerLayoutState? = null
        get() {
            return field
        }
        private set

    var videoPlayerLayoutState: VideoPlayerLayoutState = VideoPlayerLayoutState.DEFAULT
        get() {
            return field
        }
        private set

    var player: Player? = null

    private fun detectPlayerLayoutState(
        w: Int = 0,
        h: Int = 0,
        oldW: Int = 0,
        oldH: Int = 0
    ): VideoPlayerLayoutState {
        // The order of the checks decides ties. Auto-play beats picture-in-picture, and a shrink
        // in both sizes beats the full-width test. For example, onSizeChanged(800, 450, 1920,
        // 1080) gives DEFAULT even if 800 matches the window width.
        return when {
            isAutoPlay() -> VideoPlayerLayoutState.AUTO_PLAY
            isInPipMode() -> VideoPlayerLayoutState.MINIMIZED
            w < oldW && h < oldH -> VideoPlayerLayoutState.DEFAULT
            isFullScreenWidth() -> VideoPlayerLayoutState.FULL_SCREEN
            else -> VideoPlayerLayoutState.DEFAULT
        }
    }

    private fun isAutoPlay(): Boolean {
        return player?.isAutoPlay() ?: false
    }

    private fun isFullScreenWidth(): Boolean {
        // Needs the view's context to be an Activity, and compares only widths, not heights.
        val decorView = (context as Activity).window.decorView
        return decorView.width == this.width
    }

    private fun isInPipMode(): Boolean {
        // isInPictureInPictureMode exists only from API 24 (N), so older devices are treated as
        // never minimized.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                (context as Activity).isInPictureInPictureMode
    }

    abstract fun onPlayerLayoutStateReevaluated(videoPlayerLayoutState: VideoPlayerLayoutState)

    internal fun initPlayer(player: Player) {
        player.registerObserver(this)
        this.player = player
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        when (playerEvent) {
            is PlayerEvent.OnPlayingChanged -> {
                // Only the change to playing triggers a new check; pauses are ignored.
                if (!playerEvent.isPlaying) return
                reevaluatePlayerLayoutState()
                // Set only once, on the first start of playback, and never reset here.
                if (initialVideoPlayerLayoutState == null) {
                    initialVideoPlayerLayoutState = videoPlayerLayoutState
                }
            }
            else -> {
                // Other player events are ignored here
            }
        }
    }


    /**
     * When called from a player event, all sizes are zero, so the shrink test (0 < 0) never
     * matches and the full-width check decides.
     */
    private fun reevaluatePlayerLayoutState(
        w: Int = 0,
        h: Int = 0,
        oldW: Int = 0,
        oldH: Int = 0
    ) {
        val newLayoutState = detectPlayerLayoutState(
            w = w,
            h = h,
            oldW = oldW,
            oldH = oldH
        )

        // The subclass is told on every check, even when the state has not changed. It is told
        // before the property is updated, so videoPlayerLayoutState still holds the old value
        // during the callback.
        onPlayerLayoutStateReevaluated(newLayoutState)

        if (videoPlayerLayoutState != newLayoutState) {
            videoPlayerLayoutState = newLayoutState
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        reevaluatePlayerLayoutState(w, h, oldW, oldH)
    }
}
