package com.zendevia.player.listeners;

import com.zendevia.player.common.Playable;
import com.zendevia.player.errors.PlayerError;

import org.jetbrains.annotations.NotNull;

/**
 * A listener that is used to notify about errors.
 */
public interface ErrorListener {
  void onError(@NotNull PlayerError error, Playable playable);
}
