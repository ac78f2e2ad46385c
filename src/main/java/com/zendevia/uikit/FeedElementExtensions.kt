package com.zendevia.uikit

import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.player.common.Playable

fun FeedElement.isAd(): Boolean = this is BeforeVideoAd

/** What the player plays for an element: a video's file and subtitles, a before-video ad's video with its ad tag, a livestream's stream with its subtitles. */
fun FeedElement.toPlayable(): Playable = when (this) {
    is Video -> Playable(id, url, subtitles = videoSubtitles)
    is BeforeVideoAd -> Playable(elementId, video.url, adTagUrl = adTagUrl)
    is Livestream -> Playable(id, replay?.replayUrl ?: playbackUrl ?: trailer.url, isLive = replay?.replayUrl == null && playbackUrl != null, subtitles = videoSubtitles)
    else -> error("No playable for ${javaClass.simpleName}")
}

/** Vertical videos fill the screen; others fit. */
fun FeedElement.getResizeMode(): ResizeMode =
    if ((elementHeight ?: 0) >= (elementWidth ?: 0)) ResizeMode.ZOOM else ResizeMode.FIT
