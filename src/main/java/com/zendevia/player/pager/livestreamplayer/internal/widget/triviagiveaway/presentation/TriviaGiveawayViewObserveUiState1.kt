/*
 * No-op callback that takes a launched flag and ignores it entirely.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

internal object TriviaGiveawayViewObserveUiState1 : (Boolean) -> Unit {
    override fun invoke(launched: Boolean) {
    }
}
