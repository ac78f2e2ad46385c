/*
 * Single-method callbacks, usable as lambdas, through which the player reports IMA ad events, mute
 * and volume changes, seeks in milliseconds, and state changes together with the playable and
 * player concerned.
 */
package com.zendevia.player.listeners

import com.zendevia.player.common.ImaAdEvent
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.player.Player

fun interface ImaAdListener {
    fun onImaAdEvent(event: ImaAdEvent)
}

fun interface MuteListener {
    fun onMuteChanged(isMuted: Boolean)
}

fun interface SeekListener {
    fun onSeek(positionMs: Long)
}

fun interface StateListener {
    fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player)
}

fun interface VolumeListener {
    fun onVolumeChanged(volume: Float)
}
