/*
 * Builds the analytics description of a video from a feed item plus the embed, feed type, channel
 * and playlist it was shown with.
 */
package com.zendevia.analyticsevents

import com.zendevia.common.feed.FeedElement

/** An event the SDK reports to the host's analytics. */
interface AnalyticsEvent

data class VideoInfo(
    val id: String,
    val caption: String,
    val embedInstanceId: String,
    val feedType: String,
    val channelId: String?,
    val playlistId: String?,
)

/**
 * Takes only the element's id and caption; the other four fields come from the caller.
 */
fun FeedElement.toVideoInfo(embedInstanceId: String, feedType: String, channelId: String?, playlistId: String?) =
    VideoInfo(elementId, elementCaption, embedInstanceId, feedType, channelId, playlistId)
