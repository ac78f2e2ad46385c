package com.zendevia.player.listeners;

import com.zendevia.player.common.Progress;

import org.jetbrains.annotations.NotNull;

/**
 * A listener that is used to notify about progress changes.
 *
 */
public interface ProgressListener {
  /**
   * Called on each progress change. progress is annotated as never null.
   */
  void onProgressChanged(@NotNull Progress progress);
}
