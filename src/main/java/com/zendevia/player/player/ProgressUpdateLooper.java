/*
 * Declares starting a loop and registering Player instances, one per addPlayer call.
 */
package com.zendevia.player.player;

import org.jetbrains.annotations.NotNull;

public interface ProgressUpdateLooper {
    void startLoop();
    void addPlayer(@NotNull Player player);
}
