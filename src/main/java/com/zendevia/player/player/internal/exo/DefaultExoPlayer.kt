/*
 * Puts an ExoPlayer behind the Player interface. Commands go straight to ExoPlayer. The instance
 * registers itself as ExoPlayer's listener, and it turns each callback into PlayerEvent objects
 * for registered observers and into calls on the typed listener sets. A progress looper calls
 * updateProgress to drive the progress and quartile events. Call prepare first: it sets the
 * current playable, and until one is set, observer events and state callbacks are dropped. release
 * unhooks the listener and frees the ads loader and ExoPlayer.
 */
package com.zendevia.player.player.internal.exo

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoSize
import com.zendevia.player.common.AspectRatio
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.Transition
import com.zendevia.player.errors.PlayerError
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.MuteListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.SeekListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.listeners.TransitionListener
import com.zendevia.player.listeners.VideoSizeChangedListener
import com.zendevia.player.listeners.VolumeListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.ProgressUpdateLooper
import com.zendevia.player.player.internal.ima.ImaAdsLoaderWrapper
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer
import com.google.android.exoplayer2.Player as ExoPlayerApi

/** The Player over an ExoPlayer: commands go to ExoPlayer, its callbacks come back as PlayerEvents and listener calls. */
internal class DefaultExoPlayer(
    private val exoPlayer: ExoPlayer,
    exoPlayerDebugLogger: EventLogger?,
    internal val adsLoader: ImaAdsLoaderWrapper,
    private val playerStartEventState: StartEventStateContainer,
    progressUpdateLooper: ProgressUpdateLooper,
) : Player, ExoPlayerApi.Listener {
    /**
     * The current media; null until the first prepare.
     */
    private var playable: Playable? = null
    /**
     * The playWhenReady value given to the last prepare, returned by isAutoPlay.
     */
    private var autoPlay = false
    /**
     * Reset by prepare, so the first READY of each loaded item emits the prepared event once;
     * later READY states after buffering do not.
     */
    private var prepared = false
    /**
     * The volume that unmute restores; starts at full volume.
     */
    private var unmutedVolume = 1f
    /**
     * Quartile thresholds already reported for the current item, so each one fires once; cleared
     * on prepare and on repeat.
     */
    private val quartilesSent = mutableSetOf<Int>()
    /**
     * Linked sets keep registration order and ignore a second add of the same listener.
     */
    private val observers = linkedSetOf<PlaybackEventObserver>()
    private val errorListeners = linkedSetOf<ErrorListener>()
    private val progressListeners = linkedSetOf<ProgressListener>()
    private val muteListeners = linkedSetOf<MuteListener>()
    private val stateListeners = linkedSetOf<StateListener>()
    private val seekListeners = linkedSetOf<SeekListener>()
    private val volumeListeners = linkedSetOf<VolumeListener>()
    private val subtitleListeners = linkedSetOf<SubtitleListener>()
    private val transitionListeners = linkedSetOf<TransitionListener>()
    private val videoSizeListeners = linkedSetOf<VideoSizeChangedListener>()

    var repeatMode: RepeatMode = RepeatMode.NONE
        /**
         * Renamed on the JVM because the property's setter would otherwise clash with the
         * setRepeatMode function below; each value is copied into ExoPlayer's repeat mode.
         */
        @JvmName("applyRepeatMode") set(value) {
            field = value
            exoPlayer.repeatMode = when (value) {
                RepeatMode.NONE -> ExoPlayerApi.REPEAT_MODE_OFF
                RepeatMode.ONE -> ExoPlayerApi.REPEAT_MODE_ONE
                RepeatMode.ALL -> ExoPlayerApi.REPEAT_MODE_ALL
            }
        }

    init {
        exoPlayer.addListener(this)
        // The debug logger is optional and is added only when one is given.
        exoPlayerDebugLogger?.let(exoPlayer::addAnalyticsListener)
        // Hands this player to the looper, which calls updateProgress.
        progressUpdateLooper.addPlayer(this)
    }

    /**
     * ExoPlayer reports an unknown duration as a negative constant, so max is clamped to 0, which
     * updateProgress treats as having no duration.
     */
    private val progress get() = Progress(exoPlayer.duration.coerceAtLeast(0), exoPlayer.currentPosition, exoPlayer.bufferedPosition)

    /**
     * The builder gets the playable, the current progress and whether an ad is playing, so
     * constructor references such as PlayerEvent::OnIdle fit directly. Observers are called from a
     * copy, so one can deregister inside its callback.
     */
    private fun emit(event: (Playable, Progress, Boolean) -> PlayerEvent) {
        val current = playable ?: return
        val playerEvent = event(current, progress, exoPlayer.isPlayingAd)
        observers.toList().forEach { it.onPlayerEvent(playerEvent) }
    }

    private fun emitState(state: PlayerState) {
        val current = playable ?: return
        stateListeners.toList().forEach { it.onPlayerEvent(state, current, this) }
    }

    /** Called by the progress looper while this player plays. */
    fun updateProgress() {
        val current = progress
        progressListeners.forEach { it.onProgressChanged(current) }
        emit { p, pr, ad -> PlayerEvent.OnPlaybackProgressChanged(p, pr, ad, isMuted) }
        // Stops here when there is no known duration, which also avoids dividing by zero.
        if (current.max <= 0) return
        // An integer percent: 30000 of 120000 ms gives 25.
        val percent = current.current * 100 / current.max
        // add returns false for a threshold already sent, so each one fires once per item. A jump
        // from 10 to 80 percent in one tick emits 25, 50 and 75, in that order.
        listOf(25, 50, 75, 90).filter { percent >= it && quartilesSent.add(it) }.forEach {
            emit { p, pr, ad ->
                when (it) {
                    25 -> PlayerEvent.OnProgress.OnFirstQuartile(p, pr, ad)
                    50 -> PlayerEvent.OnProgress.OnSecondQuartile(p, pr, ad)
                    75 -> PlayerEvent.OnProgress.OnThirdQuartile(p, pr, ad)
                    else -> PlayerEvent.OnProgress.OnLast90PercentOfTheVideo(p, pr, ad)
                }
            }
        }
    }

    override fun getCurrentPlayable(): Playable? = playable

    override fun setDisplay(playerView: FwPlayerView, displayConfig: () -> Unit) {
        // The ExoPlayer goes onto the view's inner player view first, then the view gets this
        // wrapper, and then the caller's configuration runs.
        playerView.exoPlayerView.player = exoPlayer
        playerView.initPlayer(this)
        displayConfig()
    }

    override fun isPlaying(): Boolean = exoPlayer.isPlaying

    /**
     * State from the previous item is reset before the new media item is built.
     */
    override fun prepare(playable: Playable, playWhenReady: Boolean) {
        this.playable = playable
        prepared = false
        quartilesSent.clear()
        autoPlay = playWhenReady
        val item = MediaItem.Builder().setUri(playable.url).setMediaId(playable.id)
        // An ad tag URL adds an ads configuration, which the ads loader uses.
        playable.adTagUrl?.let { item.setAdsConfiguration(MediaItem.AdsConfiguration.Builder(Uri.parse(it)).build()) }
        // Subtitles are text tracks, off until a language is chosen; the MIME type comes from the file's extension.
        item.setSubtitleConfigurations(playable.subtitles.map {
            // The extension comes from the last path segment, so a query is ignored. A file named
            // captions.SRT maps to SubRip, ttml or dfxp maps to TTML, and anything else, including
            // no extension, maps to WebVTT.
            val mimeType = when (Uri.parse(it.url).lastPathSegment.orEmpty().substringAfterLast('.').lowercase()) {
                "srt" -> MimeTypes.APPLICATION_SUBRIP
                "ttml", "dfxp" -> MimeTypes.APPLICATION_TTML
                else -> MimeTypes.TEXT_VTT
            }
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(it.url)).setLanguage(it.language).setMimeType(mimeType).build()
        })
        exoPlayer.setMediaItem(item.build())
        // Set before prepare so that, when requested, playback starts as soon as the player is
        // ready.
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
    }

    override fun pause() = exoPlayer.pause()

    override fun resume() = exoPlayer.play()

    override fun play() = exoPlayer.play()

    override fun stop() = exoPlayer.stop()

    override fun playPause() = if (isPlaying()) pause() else play()

    /**
     * The listener is removed first so release does not call back into this wrapper; the ads
     * loader and ExoPlayer are released after it.
     */
    override fun release() {
        exoPlayer.removeListener(this)
        adsLoader.adsLoader.release()
        exoPlayer.release()
    }

    override fun addPlayerStateListener(listener: StateListener) { stateListeners.add(listener) }

    /**
     * Muted means a volume of exactly 0, so setting the volume to 0 directly also counts as muted.
     */
    override val isMuted: Boolean get() = exoPlayer.volume == 0f

    override fun mute() {
        // The volume is saved only when not already muted, so a second mute does not overwrite it
        // with 0.
        if (!isMuted) unmutedVolume = exoPlayer.volume
        exoPlayer.volume = 0f
    }

    override fun unmute() {
        // Restores the last volume saved by mute, or full volume if mute was never called.
        exoPlayer.volume = unmutedVolume
    }

    override fun addOnMuteListener(listener: MuteListener) { muteListeners.add(listener) }

    override var volume: Float
        get() = exoPlayer.volume
        set(value) { exoPlayer.volume = value }

    override fun addOnVolumeListener(listener: VolumeListener) { volumeListeners.add(listener) }

    /**
     * Seek listeners are told from onPositionDiscontinuity once ExoPlayer reports the seek, not
     * here.
     */
    override fun seekTo(positionMs: Long) = exoPlayer.seekTo(positionMs)

    override fun addSeekListener(listener: SeekListener) { seekListeners.add(listener) }

    override fun getCurrentPosition(): Long = exoPlayer.currentPosition

    override fun addErrorListener(listener: ErrorListener) { errorListeners.add(listener) }

    override fun addProgressListener(listener: ProgressListener) { progressListeners.add(listener) }

    override fun setRepeatMode(repeatMode: RepeatMode) {
        this.repeatMode = repeatMode
    }

    override fun changeSubtitleVisibility(isVisible: Boolean) {
        // Turns all text tracks off or back on through the track selection parameters.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !isVisible).build()
    }

    override fun changeSubtitleLanguage(forLanguageCode: String): Boolean {
        // Looks through the loaded tracks for a text track with exactly this language code; before
        // the tracks are known it finds none.
        val available = exoPlayer.currentTracks.groups.any { group ->
            group.type == C.TRACK_TYPE_TEXT && (0 until group.length).any { group.getTrackFormat(it).language == forLanguageCode }
        }
        if (available) {
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                .setPreferredTextLanguage(forLanguageCode).build()
        }
        // Returns false, and leaves the selection unchanged, when the language is not available.
        return available
    }

    override fun addOnSubtitleChangedListener(listener: SubtitleListener) { subtitleListeners.add(listener) }

    override fun addTransitionListener(listener: TransitionListener) { transitionListeners.add(listener) }

    override fun addVideoSizeChangedListener(listener: VideoSizeChangedListener) { videoSizeListeners.add(listener) }

    override fun isAutoPlay(): Boolean = autoPlay

    override fun registerObserver(observer: PlaybackEventObserver) { observers.add(observer) }

    override fun deregisterObserver(observer: PlaybackEventObserver) { observers.remove(observer) }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // IDLE, BUFFERING and ENDED each send one observer event and one state callback.
            ExoPlayerApi.STATE_IDLE -> emit(PlayerEvent::OnIdle).also { emitState(PlayerState.Idle) }
            ExoPlayerApi.STATE_BUFFERING -> emit(PlayerEvent::OnBuffering).also { emitState(PlayerState.Buffering) }
            ExoPlayerApi.STATE_READY -> {
                // The first READY after prepare also emits the prepared event and state; every
                // READY then emits Ready.
                if (!prepared) {
                    prepared = true
                    emit(PlayerEvent::OnPrepared)
                    emitState(PlayerState.Prepared)
                }
                emitState(PlayerState.Ready)
            }
            ExoPlayerApi.STATE_ENDED -> emit(PlayerEvent::OnEnded).also { emitState(PlayerState.Ended(repeatMode)) }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Observers hear every playing change. The start event goes out only when the start-event
        // state container allows it for this item's id and ad flag, and it is recorded so it is
        // not sent again.
        emit { p, pr, ad -> PlayerEvent.OnPlayingChanged(p, pr, ad, isPlaying) }
        val current = playable ?: return
        if (isPlaying && playerStartEventState.canSendStartEvent(current.id, exoPlayer.isPlayingAd)) {
            playerStartEventState.onStartEventReported(current.id, exoPlayer.isPlayingAd)
            emit(PlayerEvent::OnStarted)
        }
        // The state carries the position at the moment playback started or stopped.
        emitState(if (isPlaying) PlayerState.Playing(exoPlayer.currentPosition) else PlayerState.Paused(exoPlayer.currentPosition))
    }

    override fun onPositionDiscontinuity(oldPosition: ExoPlayerApi.PositionInfo, newPosition: ExoPlayerApi.PositionInfo, reason: Int) {
        // Other discontinuity reasons return early, so transition listeners hear only automatic
        // transitions and seeks.
        val transition = when (reason) {
            // An automatic transition that stays on the same media item index is a loop; otherwise
            // it is a move to the next item.
            ExoPlayerApi.DISCONTINUITY_REASON_AUTO_TRANSITION ->
                if (oldPosition.mediaItemIndex == newPosition.mediaItemIndex) Transition.REPEAT else Transition.AUTO
            ExoPlayerApi.DISCONTINUITY_REASON_SEEK -> Transition.SEEK
            else -> return
        }
        when (transition) {
            // Clearing the sent quartiles lets them fire again on each loop.
            Transition.REPEAT -> { quartilesSent.clear(); emit(PlayerEvent::OnRepeat) }
            Transition.SEEK -> { seekListeners.forEach { it.onSeek(newPosition.positionMs) }; emit(PlayerEvent::OnSeek) }
            else -> Unit
        }
        transitionListeners.forEach { it.onTransition(transition) }
    }

    override fun onPlayerError(error: PlaybackException) {
        // The message falls back to empty when the exception has none.
        val playerError = PlayerError(error.errorCode, error.message.orEmpty(), error)
        // Error listeners are called even when there is no playable; observers get the event only
        // once an item is prepared.
        errorListeners.forEach { it.onError(playerError, playable) }
        emit { p, pr, ad -> PlayerEvent.OnError(p, pr, ad, playerError) }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Zero sizes are skipped, which also keeps gcd from returning 0 and the divisions below
        // from failing.
        if (videoSize.width == 0 || videoSize.height == 0) return
        val gcd = gcd(videoSize.width, videoSize.height)
        // For 1920 by 1080 the gcd is 120, which gives the label 16:9 and 16 and 9 as the reduced
        // width and height.
        val ratio = AspectRatio(videoSize.width, videoSize.height, "${videoSize.width / gcd}:${videoSize.height / gcd}", videoSize.width / gcd, videoSize.height / gcd)
        videoSizeListeners.forEach { it.onVideoSizeChanged(ratio) }
        emit { p, pr, ad -> PlayerEvent.OnVideoSizeChanged(p, pr, ad, ratio) }
    }

    override fun onVolumeChanged(volume: Float) {
        volumeListeners.forEach { it.onVolumeChanged(volume) }
        // Mute listeners are called on every volume change, with true only when the volume is 0.
        muteListeners.forEach { it.onMuteChanged(volume == 0f) }
    }

    override fun onCues(cueGroup: CueGroup) {
        // Cues without text add empty lines; an empty cue group gives an empty string, which
        // listeners receive as cleared text.
        val text = cueGroup.cues.joinToString("\n") { it.text ?: "" }
        subtitleListeners.forEach { it.onSubtitleChanged(text) }
    }

    /**
     * Euclid's algorithm, run as a loop because of tailrec: gcd(1920, 1080) goes through (1080,
     * 840), (840, 240), (240, 120) and (120, 0), then returns 120.
     */
    private tailrec fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)
}
