/*
 * Relays player callbacks to the CustomPlayerView it was built with. Text cues fill the captions
 * view, and state changes toggle the progress indicator, start playback once ready and request or
 * abandon audio focus. Video size changes are stored on the view and passed to its resize mode for
 * the surface layout. The listener keeps no state of its own; everything it reads or writes lives
 * on that view.
 */
package com.amazonaws.ivs.player

import android.graphics.Color
import android.view.View
import java.nio.ByteBuffer

class PlayerListener(private val playerView: CustomPlayerView) : Player.Listener() {
    override fun onCue(cue: Cue) {
        // Non-text cues are ignored, and text cues are dropped while captions are off, so the last
        // caption stays until READY or ENDED clears it.
        if (cue is TextCue && playerView.captionsEnabled) {
            playerView.captionsView?.text = cue.text
        }
    }

    override fun onStateChanged(state: Player.State) {
        when (state) {
            Player.State.READY -> {
                playerView.captionsView?.text = ""
                // Playback starts automatically as soon as the player reports READY.
                playerView.player.play()
                playerView.progressView?.visibility = View.INVISIBLE
            }

            Player.State.BUFFERING -> {
                playerView.progressView?.visibility = View.VISIBLE
            }

            Player.State.PLAYING -> {
                // The surface background is cleared only once frames are actually playing.
                playerView.surfaceView?.setBackgroundColor(Color.TRANSPARENT)
                playerView.progressView?.visibility = View.INVISIBLE
                playerView.audioFocusHandler?.requestFocus()
            }

            Player.State.IDLE -> {
                playerView.progressView?.visibility = View.INVISIBLE
            }

            Player.State.ENDED -> {
                playerView.captionsView?.text = ""
                playerView.progressView?.visibility = View.INVISIBLE
                playerView.audioFocusHandler?.abandonFocus()
            }

            else -> {}
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        playerView.videoWidth = width
        playerView.videoHeight = height
        // Width and height are stored before resizing, so the view keeps them even when resizeMode
        // is null.
        playerView.resizeMode?.setLayoutParams(playerView.surfaceView, width, height)
    }

    override fun onQualityChanged(quality: Quality) {
    }

    override fun onError(exception: PlayerException) {
    }

    override fun onRebuffering() {
    }

    override fun onSeekCompleted(position: Long) {
    }

    override fun onDurationChanged(duration: Long) {
    }

    override fun onAnalyticsEvent(name: String, properties: String) {
    }

    override fun onMetadata(type: String, data: ByteBuffer) {
    }
}
