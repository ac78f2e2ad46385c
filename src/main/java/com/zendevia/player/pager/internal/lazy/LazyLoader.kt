package com.zendevia.player.pager.internal.lazy

import com.zendevia.common.feed.FeedElement

/** Gives the pager its elements: the first chunk around the opened one, then one at a time. */
interface LazyLoader {
    suspend fun firstChunk(initialIndex: Int): List<FeedElement>
    suspend fun nextFeedElement(): FeedElement?
}
