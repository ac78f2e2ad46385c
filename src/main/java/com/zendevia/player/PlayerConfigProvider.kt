package com.zendevia.player

/** Settings of the players a factory builds. */
interface PlayerConfigProvider {
    /** When true, players log ExoPlayer's events. */
    fun isDebug(): Boolean = false
}
