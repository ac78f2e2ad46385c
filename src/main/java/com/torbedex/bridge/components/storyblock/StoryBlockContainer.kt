package com.torbedex.bridge.components.storyblock

import com.torbedex.bridge.models.FWVideoFeedPropsModel

/** A host view that holds a story block: its fragment, the feed props it shows, and the way to take it down. */
internal interface StoryBlockContainer {
    var storyBlockFragment: StoryBlockFragment?
    var videoFeedPropsModel: FWVideoFeedPropsModel
    fun clearFragment()
}
