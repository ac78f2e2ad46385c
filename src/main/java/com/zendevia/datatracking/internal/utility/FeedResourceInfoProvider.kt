/*
 * Reduces a nullable feed resource to three fields, all computed once at construction: a type
 * label, a channel id and a playlist id. Each field is a when expression with no else branch, so
 * it must cover every variant, and a new variant will not compile until all three handle it.
 */
package com.zendevia.datatracking.internal.utility

import com.zendevia.common.feed.FeedResource

internal class FeedResourceInfoProvider(resource: FeedResource?) {
    val feedType: String = when (resource) {
        FeedResource.Discovery -> "discover"
        is FeedResource.Channel -> "channel"
        is FeedResource.ChannelHashtag -> "channel_hashtag"
        is FeedResource.DynamicContent -> "dynamic_content"
        is FeedResource.Playlist -> "playlist"
        is FeedResource.Sku -> "sku"
        is FeedResource.ShareUrl -> "share_url"
        is FeedResource.SingleContent -> "single_content"
        // A missing resource gives an empty label, while the two id fields give null.
        null -> ""
    }

    /**
     * Only the variants that belong to a channel report an id; a Playlist reports both its channel
     * id and its playlist id.
     */
    val channelId: String? = when (resource) {
        is FeedResource.Channel -> resource.channelId
        is FeedResource.ChannelHashtag -> resource.channelId
        is FeedResource.DynamicContent -> resource.channelId
        is FeedResource.Playlist -> resource.channelId
        is FeedResource.Sku -> resource.channelId
        is FeedResource.SingleContent, FeedResource.Discovery, is FeedResource.ShareUrl, null -> null
    }

    /**
     * Only a Playlist yields a playlist id; every other variant, and null, yields null.
     */
    val playlistId: String? = when (resource) {
        is FeedResource.Playlist -> resource.playlistId
        FeedResource.Discovery,
        is FeedResource.Channel,
        is FeedResource.ChannelHashtag,
        is FeedResource.DynamicContent,
        is FeedResource.Sku,
        is FeedResource.ShareUrl,
        is FeedResource.SingleContent,
        null -> null
    }
}
