/*
 * Read access to feed elements: first, last, by player id, and the current element with its index.
 */
package com.zendevia.player.common;

import com.zendevia.common.feed.FeedElement;

import org.jetbrains.annotations.NotNull;

public interface BasicFeedElementRepository {

    FeedElement getFirstFeedElement();

    FeedElement getLastFeedElement();

    FeedElement getFeedElementById(@NotNull String playerId);

    FeedElement getCurrentElement();

    int getCurrentElementIndex();
}
