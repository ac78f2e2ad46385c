/*
 * Holds the JSON-mapped poster, subtitle and badge data of videos.
 */
package com.zendevia.common.video

import com.zendevia.json.SerializedName
import java.io.Serializable

data class VideoPoster(
    @SerializedName("format", 0) val format: String,
    @SerializedName("id", 1) val id: String?,
    @SerializedName("url", 2) val url: String?,
) : Serializable

/**
 * The JSON key "src" maps to url.
 */
data class VideoSubtitle(
    @SerializedName("language", 0) val language: String,
    @SerializedName("src", 1) val url: String,
) : Serializable

enum class Badge { AD, LIVE, NEW }
