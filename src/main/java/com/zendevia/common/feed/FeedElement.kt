/*
 * Defines the common shape of feed items and the sources a feed can come from. Both types are
 * Serializable, so every implementation and every resource case must be serializable too.
 */
package com.zendevia.common.feed

import com.zendevia.common.Interaction
import java.io.Serializable

/** An item of a feed: a video, a livestream or an ad. */
interface FeedElement : Serializable {
    /**
     * The only mutable member; Video and BeforeVideoAd let it be set after the item is
     * constructed.
     */
    var elementFeedResource: FeedResource?
    val elementId: String
    val elementVariant: String
    val elementWidth: Int?
    val elementHeight: Int?
    val elementShareUrl: String?
    val elementCaption: String
    val isFrameless: Boolean
    val elementVideoPosterUrl: String?
    val elementVideoPosterId: String?
    val interactions: List<Interaction>
}

/** Where a feed comes from. */
sealed interface FeedResource : Serializable {
    /**
     * A data object compares equal by type, so a deserialized copy still equals Discovery.
     */
    data object Discovery : FeedResource
    data class Channel(val channelId: String) : FeedResource
    data class ChannelHashtag(val channelId: String, val hashtagFilterExpression: String) : FeedResource
    /**
     * Each parameter key maps to a list of values.
     */
    data class DynamicContent(val channelId: String, val parameters: Map<String, List<String>>) : FeedResource
    data class Playlist(val channelId: String, val playlistId: String) : FeedResource
    data class Sku(val channelId: String, val productIds: List<String>) : FeedResource
    data class ShareUrl(val url: String) : FeedResource
    data class SingleContent(val contentId: String) : FeedResource
}
