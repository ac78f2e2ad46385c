/*
 * No-op callback that takes an isOpen flag and ignores it entirely.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

internal object TriviaGiveawayViewInit1 : (Boolean) -> Unit {
    override fun invoke(isOpen: Boolean) {
    }
}
