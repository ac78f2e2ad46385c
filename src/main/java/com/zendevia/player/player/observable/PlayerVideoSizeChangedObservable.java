/*
 * Contract for registering a non-null VideoSizeChangedListener; it declares no matching removal
 * method.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.VideoSizeChangedListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerVideoSizeChangedObservable {
    void addVideoSizeChangedListener(@NotNull VideoSizeChangedListener listener);
}
