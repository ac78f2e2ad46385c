/*
 * Lets a PlaybackEventObserver be added to or removed from whatever emits player events.
 */
package com.zendevia.player.lifecycle;

import org.jetbrains.annotations.NotNull;

public interface PlaybackLifecycleOwner {
  void registerObserver(@NotNull PlaybackEventObserver observer);

  void deregisterObserver(@NotNull PlaybackEventObserver observer);
}
