/*
 * Declares the contract of a live engine and the result type of each of its steps. A factory
 * creates the engine for a livestream. initialize builds its view, joinChannel starts playback,
 * leaveChannel stops it and destroy releases it. The steps that can fail report failure as a
 * sealed result rather than an exception. Mute control and the state flags come from the extended
 * interfaces.
 */
package com.zendevia.livestream

import android.content.Context
import android.view.View
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.Livestream
import com.zendevia.player.player.controller.PlayerMuteController
import kotlinx.coroutines.flow.Flow

/** The state of a live engine. */
interface LivestreamStateObservable {
    val isInitializing: Boolean
    val isInitialized: Boolean
    val isStreaming: Boolean
}

/** A live engine: initialized into a view, then joined to the stream's channel (playing it) and left. */
interface LivestreamPlayer : LivestreamStateObservable, PlayerMuteController {
    val isPlaybackUrlValidationRequired: Boolean

    /**
     * Returns the view to put on screen. In the single-host engine, a second call while
     * initialized answers WrongState.
     */
    fun initialize(playerMode: PlayerMode): LivestreamInitializationResult
    /**
     * Suspends so an engine can wait for the join. The single-host engine answers WrongState
     * before initialize and AlreadyJoined while already joined.
     */
    suspend fun joinChannel(): LivestreamJoinChannelResult
    /**
     * The single-host engine answers WrongState before initialize and NotJoined when nothing is
     * playing.
     */
    fun leaveChannel(): LivestreamLeaveChannelResult
    fun setPlayerMode(playerMode: PlayerMode)
    fun destroy()
}

/** A live engine with several hosts on stage. */
interface LivestreamMultihostController {
    val transcriptionStringState: Flow<String>?
    fun updateActiveStreamers(activeStreamers: List<String>)
}

/** Makes the live engine of a livestream; the livestream player module provides it. */
interface LivestreamPlayerFactory {
    /**
     * The error results cover a missing player module, a payload the engine cannot use, settings
     * it could not fetch and a missing playback URL. Among these, the single-host factory returns
     * only InvalidPlaybackUrl.
     */
    suspend fun create(context: Context, livestream: Livestream): LivestreamPlayerFactoryResult
}

sealed interface LivestreamInitializationResult {
    data class Success(val livestreamView: View) : LivestreamInitializationResult
    sealed interface Error : LivestreamInitializationResult {
        object WrongState : Error
        data class EngineFailed(val cause: Throwable?) : Error
    }
}

sealed interface LivestreamJoinChannelResult {
    object Success : LivestreamJoinChannelResult
    sealed interface Error : LivestreamJoinChannelResult {
        object WrongState : Error
        object ErrorJoining : Error
        object AlreadyJoined : Error
    }
}

sealed interface LivestreamLeaveChannelResult {
    object Success : LivestreamLeaveChannelResult
    sealed interface Error : LivestreamLeaveChannelResult {
        object WrongState : Error
        object NotJoined : Error
    }
}

sealed interface LivestreamPlayerFactoryResult {
    data class Success(val livestreamPlayer: LivestreamPlayer) : LivestreamPlayerFactoryResult
    sealed interface Error : LivestreamPlayerFactoryResult {
        object MissingModule : Error
        object UnknownPayload : Error
        object InvalidPayload : Error
        object FetchSettingsError : Error
        object InvalidPlaybackUrl : Error
    }
}
