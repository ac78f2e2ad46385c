package com.zendevia.player.common.storyblock;

/** Tells a player page whether it is shown inside a compact (embedded) story block. */
public interface StoryBlockCompactStateProvider {
    boolean isInCompactStoryBlockView();
}
