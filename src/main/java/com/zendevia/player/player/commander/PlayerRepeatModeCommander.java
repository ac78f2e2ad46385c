/*
 * Single-method contract that accepts a non-null RepeatMode to apply.
 */
package com.zendevia.player.player.commander;

import com.zendevia.player.common.RepeatMode;

import org.jetbrains.annotations.NotNull;

public interface PlayerRepeatModeCommander {
    void setRepeatMode(@NotNull RepeatMode repeatMode);
}
