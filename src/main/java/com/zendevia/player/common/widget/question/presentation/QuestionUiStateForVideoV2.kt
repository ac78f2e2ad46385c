package com.zendevia.player.common.widget.question.presentation

/**
 * What the question card over a video shows. The view model sets the fields.
 */
internal data class QuestionUiStateForVideoV2(
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val prompt: String? = null,
    val answer: String? = null,
    val email: String? = null,
    val isEmailRequired: Boolean = false,
    val isAnswering: Boolean = false,
    val isAddingEmail: Boolean = false,
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val isError: Boolean = false,
    val errorType: ErrorType = ErrorType.NONE,
) {
    enum class ErrorType { NONE, INVALID_EMAIL, ALREADY_ANSWERED }
}
