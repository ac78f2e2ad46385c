/*
 * Visibility flags for the close, story-block expand/collapse and Pip controls, plus an optional
 * icon; every flag defaults to hidden.
 */
package com.zendevia.player.common.widget.close

import com.zendevia.common.widget.WidgetImage

internal data class CloseUiState(
    val isCloseVisible: Boolean = false,
    val isStoryBlockExpandVisible: Boolean = false,
    val isStoryBlockCollapseVisible: Boolean = false,
    val isPipVisible: Boolean = false,
    val icon: WidgetImage?,
) {
    val isStoryBlockVisible
        get() = isStoryBlockExpandVisible || isStoryBlockCollapseVisible
}
