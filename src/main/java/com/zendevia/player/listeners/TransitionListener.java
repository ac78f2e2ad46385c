package com.zendevia.player.listeners;

import com.zendevia.player.common.Transition;

import org.jetbrains.annotations.NotNull;

/**
 * A listener that is used to notify about video transitions.
 *
 */
public interface TransitionListener {
  /**
   * Called for each video transition. transition is annotated as never null.
   */
  void onTransition(@NotNull Transition transition);
}
