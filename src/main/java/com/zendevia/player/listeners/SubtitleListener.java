package com.zendevia.player.listeners;

import org.jetbrains.annotations.NotNull;

/**
 * A listener that is used to notify about subtitle changes.
 *
 */
public interface SubtitleListener {
  /**
   * Receives subtitle text that is already formatted and annotated as never null.
   */
  void onSubtitleChanged(@NotNull String formattedSubtitle);
}
