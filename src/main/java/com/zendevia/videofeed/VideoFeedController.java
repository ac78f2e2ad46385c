package com.zendevia.videofeed;

import com.zendevia.error.FwErrorListener;

import org.jetbrains.annotations.NotNull;

/**
 * A controller interface for managing and controlling a video feed.
 */
public interface VideoFeedController {

    /**
     * Refreshes the video feed.
     */
    void refresh();

    /**
     * Sets a click listener for feed items.
     *
     * @param listener The FeedItemClickListener to be set.
     */
    void setOnFeedItemClickListener(@NotNull FeedItemClickListener listener);

    /**
     * Sets an error listener for the video feed.
     *
     * @param listener The FwErrorListener to be set.
     */
    void setOnErrorListener(@NotNull FwErrorListener listener);


   /**
    * Sets a listener for changes in the state of the FeedView.
    * @param listener The FeedViewStateListener to be registered, which will be notified of state changes.
    */
    void setOnFeedViewStateListener(@NotNull FeedViewStateListener listener);
}
