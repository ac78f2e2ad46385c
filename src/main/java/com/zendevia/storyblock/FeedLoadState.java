package com.zendevia.storyblock;

import org.jetbrains.annotations.NotNull;

/**
 * Every state is a stateless singleton with a private constructor, so exactly one instance of each
 * exists. States can be compared with == or instanceof.
 */
public interface FeedLoadState {

    // The loading state of the feed data.
    final class Loading implements FeedLoadState {
        @NotNull
        public static final Loading INSTANCE = new Loading();

        private Loading() {
        }
    }

    // A state indicating the feed has been loaded.
    final class FeedLoaded implements FeedLoadState {
        @NotNull
        public static final FeedLoaded INSTANCE = new FeedLoaded();

        private FeedLoaded() {
        }
    }

    // A state indicating that the entire feed is empty.
    final class EmptyFeed implements FeedLoadState {
        @NotNull
        public static final EmptyFeed INSTANCE = new EmptyFeed();

        private EmptyFeed() {
        }
    }

    // A state indicating the end of the feed has been reached.
    final class EndOfFeed implements FeedLoadState {
        @NotNull
        public static final EndOfFeed INSTANCE = new EndOfFeed();

        private EndOfFeed() {
        }
    }
}
