package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import android.view.LayoutInflater
import android.view.View
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.common.ResizeMode
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonVideoPlayerViewBinding
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.layout.VideoPlayerLayoutState

/**
 * The video view: ExoPlayer's PlayerView without its own controls and subtitles (a page shows the
 * cues in its own subtitle view), and a loader. The pages drive
 * playback through it; it hands each call to the player bound to it (the player binds itself when
 * created for this view).
 */
open class VideoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FwPlayerView(context, attrs) {
    private val binding = FwPlayerCommonVideoPlayerViewBinding.inflate(LayoutInflater.from(context), this)
    override val exoPlayerView: PlayerView = binding.videoPlayerView.apply {
        useController = false
        subtitleView?.visibility = View.GONE
    }
    var layoutState: VideoPlayerLayoutState? = null
        private set
    var resizeMode: ResizeMode = ResizeMode.FIT
        set(value) {
            field = value
            exoPlayerView.resizeMode = when (value) {
                ResizeMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                ResizeMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                ResizeMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            }
        }

    /** Applied to the bound player now and to each player bound later. */
    var repeatMode: RepeatMode = RepeatMode.ONE
        set(value) {
            field = value
            player?.setRepeatMode(value)
        }

    override fun onPlayerLayoutStateReevaluated(videoPlayerLayoutState: VideoPlayerLayoutState) {
        layoutState = videoPlayerLayoutState
    }

    /** Binds a player made elsewhere (the ad page's ads-supported player) to this view. */
    fun setPlayerInstance(player: Player) {
        this.player = player
        player.setRepeatMode(repeatMode)
    }

    private var stateListenedPlayer: Player? = null

    fun prepare(playable: Playable, playWhenReady: Boolean = false, skipsTo: Double? = null) {
        binding.progress.visibility = View.VISIBLE
        player?.run {
            setRepeatMode(repeatMode)
            if (stateListenedPlayer !== this) {
                stateListenedPlayer = this
                addPlayerStateListener { state, _, _ ->
                    hideProgress()
                    if (state is PlayerState.Ended) onPlaybackEnded()
                }
            }
            prepare(playable, playWhenReady)
            skipsTo?.let(::seekToSecond)
        }
    }

    /** Binds [player] (a livestream replay's) with the scope's [resizeMode]. */
    fun init(scopeId: String, lifecycleOwner: LifecycleOwner, player: Player, resizeMode: ResizeMode) {
        setPlayerInstance(player)
        this.resizeMode = resizeMode
    }

    fun seekToSecond(seconds: Double) = seekTo((seconds * 1000).toLong())

    private var onPlaybackEnded: () -> Unit = {}

    /** Called when the video reaches its end without repeating. */
    fun setOnPlaybackEndedListener(listener: () -> Unit) {
        onPlaybackEnded = listener
    }

    fun play() { player?.play() }
    fun pause() { player?.pause() }
    fun resume() { player?.resume() }
    fun stop() { player?.stop() }
    fun seekTo(positionMs: Long) { player?.seekTo(positionMs) }
    fun isPlaying(): Boolean = player?.isPlaying() == true
    fun addErrorListener(listener: ErrorListener) { player?.addErrorListener(listener) }
    fun hideProgress() { binding.progress.visibility = View.GONE }

    fun release() {
        player?.release()
        player = null
    }
}
