/*
 * Models the outcome of sending a chat message as a small hierarchy of singletons. There is one
 * success value, and the nested Failed interface groups both failure cases, so a caller can test
 * for any failure with one instanceof check.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain;

import org.jetbrains.annotations.NotNull;

public interface SendChatMessageResult {

    final class Success implements SendChatMessageResult {
        @NotNull
        public static final Success INSTANCE = new Success();
        private Success() {}
    }

    interface Failed extends SendChatMessageResult {
        final class EmptyChatMessageError implements Failed {
            @NotNull
            public static final EmptyChatMessageError INSTANCE = new EmptyChatMessageError();
            private EmptyChatMessageError() {}
        }

        final class ConnectionError implements Failed {
            @NotNull
            public static final ConnectionError INSTANCE = new ConnectionError();

            private ConnectionError() {}
        }

    }
}
