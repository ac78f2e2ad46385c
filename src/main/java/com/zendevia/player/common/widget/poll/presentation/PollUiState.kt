package com.zendevia.player.common.widget.poll.presentation

/**
 * What the poll card shows. The view model sets isPrompt and totalVotes for an ended poll; the view
 * reads them as isTally and total.
 */
data class PollUiState(
    val id: String = "",
    val isVisible: Boolean = false,
    val isPrompt: Boolean = false,
    val prompt: String? = null,
    val options: List<PollOptionUiState> = emptyList(),
    val totalVotes: Int = 0,
    val isCollapsed: Boolean = false,
) {
    val isTally: Boolean get() = isPrompt
    val total: Int get() = totalVotes
}
