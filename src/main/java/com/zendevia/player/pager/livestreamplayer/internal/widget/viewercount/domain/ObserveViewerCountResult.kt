package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain

import vk.c_2

internal sealed interface ObserveViewerCountResult {
    data class Success(val viewerCountFlow: c_2<Int>) : ObserveViewerCountResult
    /**
     * errorMessage is nullable, so a failure may carry no text.
     */
    data class Failed(val errorMessage: String?) : ObserveViewerCountResult
}
