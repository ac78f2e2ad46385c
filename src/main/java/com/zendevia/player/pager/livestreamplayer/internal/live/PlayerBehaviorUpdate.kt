/*
 * Passes each feed element state to the layout manager so it updates its arrows and player
 * behavior.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.common.PlayerSharedViewModel

internal fun LiveFragment.updatePlayerBehavior(state: PlayerSharedViewModel.FeedElementState) {
    previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(state)
}
