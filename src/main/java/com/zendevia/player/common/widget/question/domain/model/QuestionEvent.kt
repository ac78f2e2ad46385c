/*
 * Events about questions: Pinned and UnPinned each carry the affected Interaction.Question, while
 * Reset carries an optional Pinned event, which may be null.
 */
package com.zendevia.player.common.widget.question.domain.model

import com.zendevia.common.Interaction

sealed interface QuestionEvent {
    sealed interface Question : QuestionEvent {
        val question: Interaction.Question

        data class Pinned(override val question: Interaction.Question) : Question
        data class UnPinned(override val question: Interaction.Question) : Question
    }

    data class Reset(val pinnedQuestion: Question.Pinned?) : QuestionEvent
}
