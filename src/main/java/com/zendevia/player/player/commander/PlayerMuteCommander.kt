package com.zendevia.player.player.commander

/**
 * Exposed functionality to control player's mute status
 */
interface PlayerMuteCommander {

    val isMuted: Boolean

    /**
     * Mute player's audio.
     */
    fun mute()

    /**
     * Unmute player's audio.
     */
    fun unmute()

    /**
     * Helper function to toggle [mute] based on [isMuted]
     */
    fun toggleMute() {
        // Reads isMuted at call time, so implementations only need mute and unmute.
        if (isMuted) unmute() else mute()
    }
}
