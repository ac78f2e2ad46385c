package com.zendevia.common.feed

/** A video with an IMA ad (VAST tag) played before it, as one pager page. */
data class BeforeVideoAd(val video: Video, val adTagUrl: String) : FeedElement by video {
    override var elementFeedResource: FeedResource?
        get() = video.elementFeedResource
        set(value) { video.elementFeedResource = value }
    override val elementId: String get() = "ad-" + video.id

    companion object {
        const val serialVersionUID = 1L
    }
}
