/*
 * Forwards a chosen winner to the optional callback only when more than one winner is both
 * expected and listed.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

private class TriviaGiveawayViewStartLotteryCallback(
    private val winnersCount: Int,
    private val winners: List<String>,
    private val onWinnerSelected: ((Int, String) -> Unit)?,
) : (Int, String) -> Unit {

        override fun invoke(index: Int, winner: String) {
            // For example, a winnersCount of 3 with one name gives 1, so nothing is forwarded.
            if (minOf(winnersCount, winners.size) > 1)
                onWinnerSelected?.invoke(index, winner)
        }
    }
