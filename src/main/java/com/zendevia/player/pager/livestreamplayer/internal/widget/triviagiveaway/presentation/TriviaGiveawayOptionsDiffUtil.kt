/*
 * Diffs trivia answer options. The option text alone is the identity, so two options with the same
 * text are treated as the same item. An option counts as changed only when its text, confetti or
 * isCorrect differs.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.recyclerview.widget.DiffUtil
import com.zendevia.common.Interaction

internal class TriviaGiveawayOptionsDiffUtil : DiffUtil.ItemCallback<Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption>() {

    override fun areItemsTheSame(
        oldItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption,
        newItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption,
    ): Boolean {
        return oldItem.text == newItem.text
    }

    override fun areContentsTheSame(
        oldItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption,
        newItem: Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption,
    ): Boolean {
        return oldItem.text == newItem.text &&
                oldItem.confetti == newItem.confetti &&
                oldItem.isCorrect == newItem.isCorrect
    }
}
