/*
 * Combines registering a non-null SeekListener with a getter that returns the current position as
 * a long.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.SeekListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerSeekObservable {
    void addSeekListener(@NotNull SeekListener listener);
    long getCurrentPosition();
}
