package com.zendevia.player.common.widget.question.presentation

/**
 * What the question card over a video shows. The view model sets the fields; the view reads some
 * of them under its own names (questionPrompt, hasEmailRequire, isAnswering, isAddingEmail, isErrorType()).
 */
internal data class QuestionUiStateForVideoV2(
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val prompt: String? = null,
    val answer: String? = null,
    val email: String? = null,
    val isEmailRequired: Boolean = false,
    val isKeyboardVisible: Boolean = false,
    val isEmailBlockVisible: Boolean = false,
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val isError: Boolean = false,
    val errorType: ErrorType = ErrorType.NONE,
) {
    enum class ErrorType { NONE, INVALID_EMAIL, ALREADY_ANSWERED }

    val questionPrompt: String? get() = prompt
    val hasEmailRequire: Boolean get() = isEmailRequired
    val isAnswering: Boolean get() = isKeyboardVisible
    val isAddingEmail: Boolean get() = isEmailBlockVisible

    fun isErrorType(): ErrorType = errorType
}
