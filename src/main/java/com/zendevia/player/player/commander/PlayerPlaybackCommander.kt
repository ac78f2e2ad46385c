package com.zendevia.player.player.commander

import com.zendevia.player.common.Playable

/**
 * Exposed functionality to control player's playback status
 */
interface PlayerPlaybackCommander {

    /**
     * Get player's current playback state.
     * 
     * @return `true` the player is playing, or `false` otherwise.
     */
    fun isPlaying(): Boolean

    /**
     * Prepare a [playable] for the player.
     * 
     * @param playable The playable to be prepared.
     * @param playWhenReady Whether playback will proceed when ready.
     */
    fun prepare(playable: Playable, playWhenReady: Boolean = false)

    /**
     * Pause the player.
     */
    fun pause()

    /**
     * Resume playback.
     */
    fun resume()

    /**
     * Start player's playback.
     */
    fun play()

    /**
     * Stop player's playback.
     */
    fun stop()

    /**
     * Either pause or play player, depends on
     * the current player's playback state [isPlaying].
     */
    fun playPause()

    /**
     * Release the player and its resources.
     */
    fun release()
}
