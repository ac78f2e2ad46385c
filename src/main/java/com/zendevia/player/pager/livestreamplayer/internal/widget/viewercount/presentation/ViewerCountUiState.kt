/*
 * Viewer count UI state, visible by default with a count of zero.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

internal data class ViewerCountUiState(
    val isViewerCountVisible: Boolean = true,
    val viewerCount: Int = 0
)
