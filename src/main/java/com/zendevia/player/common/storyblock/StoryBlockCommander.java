package com.zendevia.player.common.storyblock;

/**
 * Notified when a story block enters or leaves full screen.
 */
public interface StoryBlockCommander {
    /**
     * fullScreen is true when the block enters full screen and false when it leaves.
     */
    void onStoryBlockFullScreenChanged(boolean fullScreen);
}
