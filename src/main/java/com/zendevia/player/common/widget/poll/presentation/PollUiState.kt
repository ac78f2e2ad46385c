package com.zendevia.player.common.widget.poll.presentation

/**
 * What the poll card shows. The view model sets isTally and total for an ended poll.
 */
data class PollUiState(
    val id: String = "",
    val isVisible: Boolean = false,
    val isTally: Boolean = false,
    val prompt: String? = null,
    val options: List<PollOptionUiState> = emptyList(),
    val total: Int = 0,
    val isCollapsed: Boolean = false,
)
