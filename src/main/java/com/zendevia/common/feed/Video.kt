/*
 * Models a video feed item read through the project's JSON annotations, where each field carries a
 * name and an index, and adapts it to FeedElement. The element getters give nullable JSON fields
 * fallbacks: an empty caption, the share link or null, and a poster chosen from the posters and
 * the thumbnail URL. The feed resource and the interactions are @Ignore, so JSON reading leaves
 * them at their defaults.
 */
package com.zendevia.common.feed

import com.zendevia.common.Interaction
import com.zendevia.common.product.Product
import com.zendevia.common.video.Badge
import com.zendevia.common.video.VideoPoster
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.json.Ignore
import com.zendevia.json.SerializedName

data class Video(
    @SerializedName("id", 0) val id: String,
    @SerializedName("caption", 1) val caption: String?,
    @SerializedName("duration", 2) val duration: Double?,
    @SerializedName("fileUrl", 3) val url: String,
    @SerializedName("thumbnailUrl", 4) val thumbnailUrl: String?,
    @SerializedName("posters", 5) val posters: List<VideoPoster> = listOf(),
    @SerializedName("videoType", 6) val videoType: String?,
    @SerializedName("share", 7) val share: ShareLink?,
    @SerializedName("products", 8) val products: List<Product>? = null,
    @SerializedName("width", 9) val width: Int? = null,
    @SerializedName("height", 10) val height: Int? = null,
    @SerializedName("variant", 11) val variant: String = "",
    @SerializedName("badge", 12) val badge: Badge? = null,
    @SerializedName("subtitles", 13) val videoSubtitles: List<VideoSubtitle> = listOf(),
    @SerializedName("requiresAccessCode", 14) val requiresAccessCode: Boolean = false,
) : FeedElement {
    /**
     * Excluded from JSON; it stays null until something assigns it.
     */
    @Ignore
    override var elementFeedResource: FeedResource? = null
    /**
     * Always empty for videos, and skipped by the JSON mapping.
     */
    @Ignore
    override val interactions: List<Interaction> = listOf()
    override val elementId: String get() = id
    override val elementVariant: String get() = variant
    override val elementWidth: Int? get() = width
    override val elementHeight: Int? get() = height
    override val elementShareUrl: String? get() = share?.shareLink
    /**
     * A missing caption becomes "", which keeps the element contract non-null.
     */
    override val elementCaption: String get() = caption.orEmpty()
    /**
     * Only the exact lowercase videoType "frameless" counts.
     */
    override val isFrameless: Boolean get() = videoType == "frameless"
    /**
     * Recomputed on every read from posters and thumbnailUrl.
     */
    override val elementVideoPosterUrl: String? get() = FeedElementKt.pickPoster(posters, thumbnailUrl).url
    override val elementVideoPosterId: String? get() = FeedElementKt.pickPoster(posters, thumbnailUrl).id
    /**
     * Missing sizes count as 0, so a square or unsized video counts as vertical: 1080x1920 is
     * vertical, and 1920x1080 is not.
     */
    val isVerticalAspectRatio: Boolean get() = (height ?: 0) >= (width ?: 0)

    companion object {
        // Pins the Java serialization version of this class.
        const val serialVersionUID = 1L
    }
}
