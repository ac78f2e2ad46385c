package com.zendevia.player.common.widget.question.data.model

/** What the page reports when a question was answered. */
data class QuestionAnswerTracking(
    val questionId: String,
    val answer: String,
    val isEmailRequired: Boolean,
    val hasEmail: Boolean,
)
