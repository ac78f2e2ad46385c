package com.zendevia.player.common.widget.playpause

import com.zendevia.player.player.Player

/** The page's play/pause button, as the pages drive it. */
interface PlayPauseController {
    fun init(player: Player)
    fun updatePlayer(player: Player)
    fun freeze()
    fun unfreeze()
}
