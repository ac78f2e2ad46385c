/*
 * Tells the question list's differ when two questions are the same page and when that page has
 * changed. Identity needs both id and displayMode, so a mode switch counts as a different item.
 * Contents also compare prompt and selectedIndex, so a changed selection counts as an update,
 * while any fields not listed are ignored.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.recyclerview.widget.DiffUtil
import com.zendevia.common.Interaction

internal class TriviaGiveawayDiffUtil : DiffUtil.ItemCallback<Interaction.TriviaGiveaway.TriviaGiveawayQuestion>() {

    override fun areItemsTheSame(
        oldItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestion,
        newItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestion,
    ): Boolean {
        return oldItem.id == newItem.id &&
                oldItem.displayMode == newItem.displayMode
    }

    override fun areContentsTheSame(
        oldItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestion,
        newItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestion,
    ): Boolean {
        return oldItem.id == newItem.id &&
                oldItem.prompt == newItem.prompt &&
                oldItem.selectedIndex == newItem.selectedIndex &&
                oldItem.displayMode == newItem.displayMode
    }
}
