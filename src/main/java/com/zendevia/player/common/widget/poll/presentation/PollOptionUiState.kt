/*
 * Display state for one poll option row. `tally` is its vote count.
 */
package com.zendevia.player.common.widget.poll.presentation

data class PollOptionUiState(
    val text: String,
    val isSelected: Boolean = false,
    val tally: Int = 0
)
