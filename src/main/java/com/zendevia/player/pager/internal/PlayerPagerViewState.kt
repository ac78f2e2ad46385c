package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement

/**
 * Sealed, so a `when` over these states can be exhaustive without an else branch.
 */
sealed interface PlayerPagerViewState {

    object Loading : PlayerPagerViewState

    data class LoadData(
        val feedElements: List<FeedElement>,
        val selectedPlayableIndex: Int
    ) : PlayerPagerViewState

    /**
     * Indicates that NEW data should be added to feed
     * @param feedElements New data to be added
     */
    data class AppendData(val feedElements: List<FeedElement>) : PlayerPagerViewState

    object DismissPlayer : PlayerPagerViewState

    data class PlayPlayer(val index: Int) : PlayerPagerViewState

    object VideoFeedsLoadingFailed : PlayerPagerViewState
}
