package com.zendevia.player.common.widget.question.presentation

import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking

/**
 * UI actions of the question widget.
 */
sealed interface QuestionUiAction {

    /**
     * Clear answer input.
     */
    object ClearAnswer : QuestionUiAction

    /**
     * Hide the soft keyboard.
     */
    object HideKeyboard : QuestionUiAction

    /** Clear the e-mail input. */
    object ClearEmail : QuestionUiAction

    /** The answer was not sent in time. */
    object InputTimeout : QuestionUiAction

    /** The question is gone (answered, reset or closed). */
    object HideQuestion : QuestionUiAction

    /** The answer was sent; the page reports it. */
    data class NotifyQuestionAnswered(val payload: QuestionAnswerTracking) : QuestionUiAction
}
