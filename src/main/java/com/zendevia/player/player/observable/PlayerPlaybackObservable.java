/*
 * Contract for registering a non-null StateListener; it has one method and no removal counterpart.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.StateListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerPlaybackObservable {
    void addPlayerStateListener(@NotNull StateListener listener);
}
