/*
 * Three possible outcomes of sending a question answer; only a failure carries a cause text.
 */
package com.zendevia.player.common.widget.question.domain

sealed interface SendQuestionAnswerResult {
    object Success : SendQuestionAnswerResult
    object AlreadyAnswered : SendQuestionAnswerResult
    class Failed(val cause: String) : SendQuestionAnswerResult
}
