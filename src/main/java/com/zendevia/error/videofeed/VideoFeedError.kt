/*
 * Video feed error cases under FwError, split by first or later page; both need a Cause, while the
 * message is optional.
 */
package com.zendevia.error.videofeed

import com.zendevia.error.FwError

sealed interface VideoFeedError : FwError {
    /**
     * Declared on the interface, so callers can read the cause without matching the page case.
     */
    val cause: Cause

    data class LoadingFirstPageFailed(
        val message: String? = null,
        override val cause: Cause
    ) : VideoFeedError

    data class LoadingNextPageFailed(val message: String? = null, override val cause: Cause) :
        VideoFeedError

    enum class Cause {
        NO_INTERNET_CONNECTION,
        UNKNOWN,
    }
}
