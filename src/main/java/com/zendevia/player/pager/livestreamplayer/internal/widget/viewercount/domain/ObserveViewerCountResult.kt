/*
 * Wraps either a flow of viewer counts or a failure.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain

import kotlinx.coroutines.flow.Flow

internal sealed interface ObserveViewerCountResult {
    data class Success(val viewerCountFlow: Flow<Int>) : ObserveViewerCountResult
    /**
     * The message may be null.
     */
    data class Failed(val errorMessage: String?) : ObserveViewerCountResult
}
