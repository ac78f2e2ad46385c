/*
 * No-op callback with no arguments; invoking it has no effect at all.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

internal object TriviaGiveawayViewObserveUiAction1 : () -> Unit {
    override fun invoke() {
    }
}
