/*
 * Callback that receives the new AspectRatio whenever the video's size changes.
 */
package com.zendevia.player.listeners;

import com.zendevia.player.common.AspectRatio;

import org.jetbrains.annotations.NotNull;

public interface VideoSizeChangedListener {
  void onVideoSizeChanged(@NotNull AspectRatio aspectRatio);
}
