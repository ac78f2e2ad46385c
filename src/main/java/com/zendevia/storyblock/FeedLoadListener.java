package com.zendevia.storyblock;

import org.jetbrains.annotations.NotNull;

/**
 * Receives each feed loading transition. loadState must not be null.
 */
public interface FeedLoadListener {

    /**
     * Called when loading state changed.
     */
    void onFeedLoadStateChanged(@NotNull FeedLoadState loadState);
}
