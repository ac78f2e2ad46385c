package com.zendevia.player.common

import androidx.annotation.Keep

/**
 * The objects here are singletons, so Idle, Buffering, Ready and Prepared can be matched with `is`
 * or ==.
 */
@Keep
/**
 * The status of the player
 *
 */
sealed interface PlayerState {

    @Keep
    /**
     * It is in an idle state
     */
    object Idle : PlayerState

    @Keep
    /**
     * Buffering
     */
    object Buffering : PlayerState

    @Keep
    /**
     * The player is ready
     */
    object Ready : PlayerState

    @Keep
    /**
     * Prepared and ready to play
     */
    object Prepared : PlayerState

    /**
     * Two Playing states at the same position compare equal.
     */
    @Keep
    /**
     * player is playing
     *
     * @property currentPosition Return to the current playback position (duration: ms)
     */
    data class Playing(val currentPosition: Long) : PlayerState

    @Keep
    /**
     * player is paused
     *
     * @property currentPosition The current playback position
     */
    data class Paused(val currentPosition: Long) : PlayerState

    /**
     * Ended carries the repeat mode rather than a position.
     */
    @Keep
    data class Ended(val repeatMode: RepeatMode) : PlayerState
}
