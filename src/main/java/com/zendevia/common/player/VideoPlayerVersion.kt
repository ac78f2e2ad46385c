package com.zendevia.common.player

/** Which video page a video scope is built for. */
enum class VideoPlayerVersion { V1, V2 }
