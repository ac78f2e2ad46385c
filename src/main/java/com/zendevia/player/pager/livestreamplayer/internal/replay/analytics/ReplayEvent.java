/*
 * Defines the single replay analytics event: a singleton marker whose private constructor leaves
 * INSTANCE as its only value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.analytics;

import org.jetbrains.annotations.NotNull;

public interface ReplayEvent {
    final class ClickedHighlightedProduct implements ReplayEvent {
        @NotNull
        public static final ClickedHighlightedProduct INSTANCE = new ClickedHighlightedProduct();
        private ClickedHighlightedProduct() {}
    }
}
