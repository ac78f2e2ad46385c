/*
 * Holds whether the announcement shows and its text, hidden by default.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

data class AnnouncementUiState(
    val isVisible: Boolean = false,
    val text: String? = null
)
