package com.zendevia.player.common

import com.zendevia.common.video.VideoSubtitle
import java.io.Serializable

/** What a player plays: a media URL with its subtitle files (and an ad tag for an ad-supported player). */
data class Playable(
    val id: String,
    val url: String,
    val adTagUrl: String? = null,
    val isLive: Boolean = false,
    val clip: Clip = Clip.emptyClip(),
    val subtitles: List<VideoSubtitle> = emptyList(),
) : Serializable

enum class RepeatMode { NONE, ONE, ALL }

/** Why playback moved to another item or position. */
enum class Transition { REPEAT, AUTO, SEEK, PLAYLIST_CHANGED }
