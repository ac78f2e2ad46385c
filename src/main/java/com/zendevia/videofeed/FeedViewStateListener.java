package com.zendevia.videofeed;

import org.jetbrains.annotations.NotNull;

/**
 * Callback for FeedView state changes. state must not be null.
 */
public interface FeedViewStateListener {

    /**
     * Called when the state of the FeedView changes.
     * @param state The current state of the FeedView.
     */
    void onLoadStateChanged(@NotNull FeedViewState state);
}
