/*
 * Contract for registering a non-null TransitionListener; no matching removal method exists here.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.TransitionListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerTransitionObservable {
    void addTransitionListener(@NotNull TransitionListener listener);
}
