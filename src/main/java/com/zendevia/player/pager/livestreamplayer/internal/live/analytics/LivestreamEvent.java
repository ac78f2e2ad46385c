/*
 * Defines the livestream analytics events as a closed set of singleton marker types nested in one
 * interface. Each has a private constructor, so its INSTANCE field is its only value, and callers
 * can tell events apart by type or identity without carrying data.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.analytics;

import org.jetbrains.annotations.NotNull;

public interface LivestreamEvent {
    final class SendChat implements LivestreamEvent {
        @NotNull
        public static final SendChat INSTANCE = new SendChat();
        private SendChat() {}
    }

    final class SendHeart implements LivestreamEvent {
        @NotNull
        public static final SendHeart INSTANCE = new SendHeart();
        private SendHeart() {}
    }

    final class StartActiveWatch implements LivestreamEvent {
        @NotNull
        public static final StartActiveWatch INSTANCE = new StartActiveWatch();
        private StartActiveWatch() {}
    }

    final class ClickedHighlightedProduct implements LivestreamEvent {
        @NotNull
        public static final ClickedHighlightedProduct INSTANCE = new ClickedHighlightedProduct();
        private ClickedHighlightedProduct() {}
    }
}
