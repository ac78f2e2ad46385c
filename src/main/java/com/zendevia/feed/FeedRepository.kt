package com.zendevia.feed

import com.zendevia.common.feed.FeedElement
import kotlinx.coroutines.flow.StateFlow

/** The elements of one feed, loaded page by page. */
interface FeedRepository {
    val feedElements: StateFlow<List<FeedElement>>

    /** Loads the first page, replacing what was loaded. */
    suspend fun getFeedElements(): FeedResult

    /** Loads the next page and appends it. */
    suspend fun getMoreFeedElements(): FeedResult

    fun setCurrentFeedElementIndex(feedElement: FeedElement)
}

sealed interface FeedResult {
    object Success : FeedResult
    object EndOfFeed : FeedResult
    data class Error(val throwable: Throwable) : FeedResult
}
