package com.torbedex.bridge.models

import com.zendevia.common.feed.FeedResource
import java.io.Serializable

/** The props of a video feed or story block: which feed it shows (`discover`, `channel`, `playlist`, `single_content`). */
data class FWVideoFeedPropsModel(
    val source: String = "discover",
    val channel: String? = null,
    val playlist: String? = null,
    val contentId: String? = null,
) : Serializable {
    fun feedResource(): FeedResource = when (source) {
        "channel" -> FeedResource.Channel(channel.orEmpty())
        "playlist" -> FeedResource.Playlist(channel.orEmpty(), playlist.orEmpty())
        "single_content" -> FeedResource.SingleContent(contentId.orEmpty())
        else -> FeedResource.Discovery
    }
}
