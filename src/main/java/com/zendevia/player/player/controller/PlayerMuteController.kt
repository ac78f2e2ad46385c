package com.zendevia.player.player.controller

import com.zendevia.player.player.commander.PlayerMuteCommander
import com.zendevia.player.player.observable.PlayerMuteObservable

/**
 * A controller that implements [PlayerMuteCommander] and [PlayerMuteObservable] and allows player mute control.
 */
interface PlayerMuteController: PlayerMuteCommander, PlayerMuteObservable
