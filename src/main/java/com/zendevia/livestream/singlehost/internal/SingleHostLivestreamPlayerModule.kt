/*
 * Registers a factory that turns a livestream with a playback URL into a single-host engine, and
 * implements that engine over the SDK's regular Player. The engine keeps a view, a player and a
 * joined flag. initialize creates the view and player, joinChannel prepares the URL as live and
 * plays it, leaveChannel stops it, and destroy releases the player and resets the fields. Mute
 * listeners are remembered, so listeners added before initialize are attached once a player
 * exists.
 */
package com.zendevia.livestream.singlehost.internal

import android.content.Context
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.Livestream
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.livestream.LivestreamInitializationResult
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.livestream.LivestreamLeaveChannelResult
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.player.common.Playable
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.listeners.MuteListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.layout.FwPlayerView

/** The single-host livestream player's module: a live engine playing the livestream's playback URL. */
object SingleHostLivestreamPlayerModule : DiModule() {
    init {
        // The factory is a single, but each create call still returns a new engine. A null or
        // blank URL is refused here, before any player is built.
        singleProvide(LivestreamPlayerFactory::class.java) {
            object : LivestreamPlayerFactory {
                override suspend fun create(context: Context, livestream: Livestream): LivestreamPlayerFactoryResult =
                    if (livestream.playbackUrl.isNullOrBlank()) LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl
                    else LivestreamPlayerFactoryResult.Success(SingleHostLivestreamPlayer(context, livestream) { view ->
                        provide(createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java), ParametersHolder(listOf(DiParameter(view))))
                    })
            }
        }
    }
}

/**
 * The single-host engine over the SDK's own player (the IVS player ships only native libraries): initialize makes
 * the video view and its player, joining plays the livestream's playback URL live, leaving stops it.
 */
internal class SingleHostLivestreamPlayer(
    private val context: Context,
    private val livestream: Livestream,
    private val newPlayer: (FwPlayerView) -> Player,
) : LivestreamPlayer {
    private var view: VideoPlayerView? = null
    private var player: Player? = null
    /**
     * True between a successful joinChannel and the next leaveChannel or destroy. isStreaming also
     * needs the player to be playing.
     */
    private var joined = false
    /**
     * These are kept across destroy, so a later initialize attaches them again to the new player.
     */
    private val muteListeners = mutableListOf<MuteListener>()

    override val isPlaybackUrlValidationRequired = true
    /**
     * Initialization runs synchronously in initialize, so this never reports an in-between state.
     */
    override val isInitializing = false
    override val isInitialized get() = player != null
    override val isStreaming get() = joined && player?.isPlaying() == true
    /**
     * Reads as unmuted while there is no player.
     */
    override val isMuted get() = player?.isMuted ?: false

    override fun initialize(playerMode: PlayerMode): LivestreamInitializationResult {
        // An engine holds one player until destroy. A second call keeps the existing player and
        // view.
        if (player != null) return LivestreamInitializationResult.Error.WrongState
        return try {
            val view = VideoPlayerView(context).also { this.view = it }
            // Listeners added earlier are attached here. The mode is applied only after the view
            // exists, since setPlayerMode only touches the view. Any exception while creating the
            // view or player becomes EngineFailed.
            player = newPlayer(view).also { player -> muteListeners.forEach(player::addOnMuteListener) }
            setPlayerMode(playerMode)
            LivestreamInitializationResult.Success(view)
        } catch (e: Exception) {
            LivestreamInitializationResult.Error.EngineFailed(e)
        }
    }

    override suspend fun joinChannel(): LivestreamJoinChannelResult {
        val player = player ?: return LivestreamJoinChannelResult.Error.WrongState
        if (joined) return LivestreamJoinChannelResult.Error.AlreadyJoined
        // A null URL gives ErrorJoining, while blank ones were already refused by the factory.
        val url = livestream.playbackUrl ?: return LivestreamJoinChannelResult.Error.ErrorJoining
        // Passes the livestream id with the URL and isLive = true, and asks playback to start as
        // soon as the player is ready.
        player.prepare(Playable(livestream.id, url, isLive = true), playWhenReady = true)
        joined = true
        return LivestreamJoinChannelResult.Success
    }

    override fun leaveChannel(): LivestreamLeaveChannelResult {
        val player = player ?: return LivestreamLeaveChannelResult.Error.WrongState
        if (!joined) return LivestreamLeaveChannelResult.Error.NotJoined
        // Stopping keeps the player and view, so a later joinChannel can prepare again on the same
        // player.
        player.stop()
        joined = false
        return LivestreamLeaveChannelResult.Success
    }

    override fun setPlayerMode(playerMode: PlayerMode) {
        // Only FIT_MODE fits and every other mode zooms. Before initialize there is no view, and
        // the call does nothing.
        view?.resizeMode = if (playerMode == PlayerMode.FIT_MODE) ResizeMode.FIT else ResizeMode.ZOOM
    }

    /**
     * Calling this again, or before initialize, has no further effect. Afterwards, initialize can
     * build a fresh view and player.
     */
    override fun destroy() {
        player?.release()
        player = null
        view = null
        joined = false
    }

    override fun mute() { player?.mute() }
    override fun unmute() { player?.unmute() }
    /**
     * A listener is remembered and, if a player exists, attached to it right away.
     */
    override fun addOnMuteListener(listener: MuteListener) {
        muteListeners.add(listener)
        player?.addOnMuteListener(listener)
    }
}
