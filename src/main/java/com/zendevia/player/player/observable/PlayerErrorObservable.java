/*
 * Contract for registering a non-null ErrorListener; it declares no removal method.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.ErrorListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerErrorObservable {
    void addErrorListener(@NotNull ErrorListener listener);
}
