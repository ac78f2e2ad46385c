/*
 * Contract for registering a non-null VolumeListener; no removal method is declared.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.VolumeListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerVolumeObservable {
    void addOnVolumeListener(@NotNull VolumeListener listener);
}
