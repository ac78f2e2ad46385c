/*
 * Builds the library's Player on top of ExoPlayer in two variants: one whose media source factory
 * sends ad-tagged media through an IMA ads loader, and one without ads. Both variants use
 * exoPlayerBuilder for track selection, load control, renderers and movie audio attributes. Each
 * then wraps the ExoPlayer in DefaultExoPlayer, attaches it to the FwPlayerView and sets the
 * repeat mode. In the ad variant the loader is created first because the media source factory
 * needs it, and it is bound to the player only after the player is built.
 */
package com.zendevia.player.player.internal.factory

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.EventLogger
import com.zendevia.player.PlayerConfigProvider
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.ProgressUpdateLooper
import com.zendevia.player.player.internal.exo.DefaultExoPlayer
import com.zendevia.player.player.internal.ima.ImaAdsLoaderWrapper
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer

internal object FireworkPlayerFactory {

    private fun adSupportedExoPlayer(
        context: Context,
        imaAdsLoaderWrapper: ImaAdsLoaderWrapper,
        exoPlayerView: FwPlayerView,
        dataSourceFactory: DataSource.Factory,
        handleAudioFocus: Boolean
    ): ExoPlayer {
        // The ads loader provider and the ad view container let ad-tagged media items be resolved
        // and their ad UI drawn over the player view.
        val mediaSourceFactory =
            DefaultMediaSourceFactory(dataSourceFactory)
                .setAdsLoaderProvider { imaAdsLoaderWrapper.adsLoader }
                .setAdViewProvider(exoPlayerView.exoPlayerView)
        // This replaces the media source factory set in exoPlayerBuilder, so ad playback uses this
        // one, built from the same dataSourceFactory.
        return exoPlayerBuilder(context, dataSourceFactory, handleAudioFocus)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
    }

    /**
     * Common configuration for both variants. handleAudioFocus is passed with the audio
     * attributes, so when it is true ExoPlayer requests and releases audio focus itself, and when
     * it is false the app has to handle focus.
     */
    private fun exoPlayerBuilder(
        context: Context,
        dataSourceFactory: DataSource.Factory,
        handleAudioFocus: Boolean = true
    ): ExoPlayer.Builder {
        val trackSelector = DefaultTrackSelector(context)
        val loadControl: LoadControl = DefaultLoadControl()
        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
        // Decoder fallback lets playback try a lower-priority decoder when the first one fails to
        // initialise. Extension renderers are used when present, ranked after the built-in ones.
        val renderersFactory = DefaultRenderersFactory(context.applicationContext).setEnableDecoderFallback(true)
            .setExtensionRendererMode(EXTENSION_RENDERER_MODE_ON)
        return ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setRenderersFactory(renderersFactory)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .setAudioAttributes(audioAttributes, handleAudioFocus)
    }

    /**
     * noRepeat true gives NONE, and false gives ONE.
     */
    private fun getRepeatMode(noRepeat: Boolean): RepeatMode = when (noRepeat) {
        true -> RepeatMode.NONE
        else -> RepeatMode.ONE
    }

    fun getExoAdsSupportedPlayer(
        context: Context,
        display: FwPlayerView,
        imaAdListener: ImaAdListener,
        adsLoaderTimeoutMs: Int,
        noRepeat: Boolean,
        datasourceFactory: DataSource.Factory,
        startEventStateContainer: StartEventStateContainer,
        progressUpdateLooper: ProgressUpdateLooper,
        playerConfigProvider: PlayerConfigProvider,
        handleAudioFocus: Boolean
    ): Player {
        // adsLoaderTimeoutMs becomes the VAST load timeout only when it is positive.
        val imaAdsLoaderWrapper = ImaAdsLoaderWrapper(context, imaAdListener, adsLoaderTimeoutMs)
        val exoPlayer = adSupportedExoPlayer(context, imaAdsLoaderWrapper, display, datasourceFactory, handleAudioFocus)
        return DefaultExoPlayer(
            exoPlayer = exoPlayer,
            exoPlayerDebugLogger = if (playerConfigProvider.isDebug()) EventLogger() else null,
            adsLoader = imaAdsLoaderWrapper,
            playerStartEventState = startEventStateContainer,
            progressUpdateLooper = progressUpdateLooper
        ).apply {
            setDisplay(display) { }
            // The loader must know the player before ad-tagged media is prepared. It is bound here
            // because the player exists only after adSupportedExoPlayer returns.
            imaAdsLoaderWrapper.adsLoader.setPlayer(exoPlayer)
            // Attaches the ExoPlayer to the view's inner player view so that video renders there.
            display.exoPlayerView.player = exoPlayer
            repeatMode = getRepeatMode(noRepeat)
        }
    }

    fun getExoPlayer(
        context: Context,
        display: FwPlayerView,
        noRepeat: Boolean,
        datasourceFactory: DataSource.Factory,
        handleAudioFocus: Boolean,
        startEventStateContainer: StartEventStateContainer,
        progressUpdateLooper: ProgressUpdateLooper,
        playerConfigProvider: PlayerConfigProvider
    ): Player {
        // With a null listener, IMA events are not forwarded anywhere. This loader is passed to
        // DefaultExoPlayer, but it is not bound to this player here.
        val imaAdsLoaderWrapper = ImaAdsLoaderWrapper(context, null)
        // The builder's plain media source factory has no ads loader provider, so ad configuration
        // on media items is not acted on.
        val exoPlayer = exoPlayerBuilder(context, datasourceFactory, handleAudioFocus).build()
        return DefaultExoPlayer(
            exoPlayer = exoPlayer,
            exoPlayerDebugLogger = if (playerConfigProvider.isDebug()) EventLogger() else null,
            adsLoader = imaAdsLoaderWrapper,
            playerStartEventState = startEventStateContainer,
            progressUpdateLooper = progressUpdateLooper
        ).apply {
            setDisplay(display) { }
            display.exoPlayerView.player = exoPlayer
            repeatMode = getRepeatMode(noRepeat)
        }
    }
}
