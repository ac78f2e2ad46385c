package com.zendevia.player.lifecycle;

import org.jetbrains.annotations.NotNull;

/**
 * This is an observer for player events that is registered with a {@link PlaybackLifecycleOwner}.
 */
public interface PlaybackEventObserver {

    /**
     * invoked when a new playerEvent is received
     */
    void onPlayerEvent(@NotNull PlayerEvent playerEvent);
}
