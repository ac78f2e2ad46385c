/*
 * Lists three animation commands for an announcement widget as singleton marker types under one
 * interface. Private constructors make each INSTANCE the only value, so a consumer can dispatch on
 * them with instanceof or identity checks.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation;

import org.jetbrains.annotations.NotNull;

public interface AnnouncementUiAction {
    final class ResetAnimation implements AnnouncementUiAction {
        @NotNull
        public static final ResetAnimation INSTANCE = new ResetAnimation();
        private ResetAnimation() {}
    }

    final class PlayAnimation implements AnnouncementUiAction {
        @NotNull
        public static final PlayAnimation INSTANCE = new PlayAnimation();
        private PlayAnimation() {}
    }

    final class PauseAnimation implements AnnouncementUiAction {
        @NotNull
        public static final PauseAnimation INSTANCE = new PauseAnimation();
        private PauseAnimation() {}
    }
}
