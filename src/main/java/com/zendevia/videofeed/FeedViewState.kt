/*
 * Closed set of feed display states. Only Error carries data, a message string.
 */
package com.zendevia.videofeed

sealed interface FeedViewState {
    object Loading : FeedViewState
    object LoadData : FeedViewState
    object EmptyFeed : FeedViewState
    object EndOfFeed : FeedViewState
    data class Error(val message: String) : FeedViewState
}
