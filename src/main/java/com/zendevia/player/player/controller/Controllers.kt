/*
 * Joins player observables with the commands that act on them, one controller for each concern:
 * playback, seeking and volume.
 */
package com.zendevia.player.player.controller

import com.zendevia.player.player.commander.PlayerPlaybackCommander
import com.zendevia.player.player.observable.PlayerPlaybackObservable
import com.zendevia.player.player.observable.PlayerSeekObservable
import com.zendevia.player.player.observable.PlayerVolumeObservable

interface PlayerPlaybackController : PlayerPlaybackCommander, PlayerPlaybackObservable

interface PlayerSeekController : PlayerSeekObservable {
    fun seekTo(positionMs: Long)
}

interface PlayerVolumeController : PlayerVolumeObservable {
    var volume: Float
}
