/*
 * Contract for registering a non-null SubtitleListener; no removal method is declared.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.SubtitleListener;

import org.jetbrains.annotations.NotNull;

public interface PlayerSubtitleObservable {
    void addOnSubtitleChangedListener(@NotNull SubtitleListener listener);
}
