package com.zendevia.player.player

import com.zendevia.player.common.Playable
import com.zendevia.player.lifecycle.PlaybackLifecycleOwner
import com.zendevia.player.player.commander.PlayerRepeatModeCommander
import com.zendevia.player.player.commander.PlayerSubtitleCommander
import com.zendevia.player.player.controller.PlayerMuteController
import com.zendevia.player.player.controller.PlayerPlaybackController
import com.zendevia.player.player.controller.PlayerSeekController
import com.zendevia.player.player.controller.PlayerVolumeController
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.observable.PlayerAutoPlayObservable
import com.zendevia.player.player.observable.PlayerErrorObservable
import com.zendevia.player.player.observable.PlayerProgressObservable
import com.zendevia.player.player.observable.PlayerSubtitleObservable
import com.zendevia.player.player.observable.PlayerTransitionObservable
import com.zendevia.player.player.observable.PlayerVideoSizeChangedObservable

/**
 * Main player interface in Firework SDK.
 *
 * It defines a player of a [Playable] shown in a [FwPlayerView].
 */
interface Player :
    PlayerMuteController,
    PlayerPlaybackController,
    PlayerVolumeController,
    PlayerSeekController,
    PlayerErrorObservable,
    PlayerProgressObservable,
    PlayerRepeatModeCommander,
    PlayerSubtitleCommander,
    PlayerSubtitleObservable,
    PlayerTransitionObservable,
    PlayerVideoSizeChangedObservable,
    PlayerAutoPlayObservable,
    PlaybackLifecycleOwner {

    /**
     * Current [Playable] under this player
     */
    fun getCurrentPlayable(): Playable?

    /**
     * Set view for the current player.
     *
     * @param playerView Target player view to display the player for
     */
    fun setDisplay(playerView: FwPlayerView, displayConfig: () -> Unit)
}
