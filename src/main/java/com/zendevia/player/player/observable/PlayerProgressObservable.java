/*
 * Contract for registering a non-null ProgressListener; it declares no way to remove one.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.ProgressListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerProgressObservable {
    void addProgressListener(@NotNull ProgressListener listener);
}
