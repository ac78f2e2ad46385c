/*
 * Story block error cases under FwError for setup, teardown and loading; only a loading failure
 * must carry a Cause, and every message may be null.
 */
package com.zendevia.error.storyblock

import com.zendevia.error.FwError

sealed interface StoryBlockError : FwError {
    data class InitializationFailed(val message: String? = null) : StoryBlockError
    data class DestructionFailed(val message: String? = null) : StoryBlockError
    data class LoadingFailed(val cause: Cause, val message: String? = null) : StoryBlockError

    enum class Cause {
        NO_INTERNET_CONNECTION,
        UNKNOWN,
    }
}
