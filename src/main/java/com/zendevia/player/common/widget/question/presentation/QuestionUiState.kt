/*
 * Immutable display state for the question widget; every flag defaults to false and the prompt to
 * null.
 */
package com.zendevia.player.common.widget.question.presentation

internal data class QuestionUiState(
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val prompt: String? = null,
    val isSendVisible: Boolean = false,
    val isSendEnable: Boolean = false,
    val isCollapsed: Boolean = false
)
