/*
 * Contract for registering a MuteListener, which must be passed as a non-null reference.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.MuteListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerMuteObservable {
    void addOnMuteListener(@NotNull MuteListener listener);
}
