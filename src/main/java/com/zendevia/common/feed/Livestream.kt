/*
 * Models a livestream feed entry read from named JSON fields and exposes it as a FeedElement. Its
 * id and variant come from its own fields, while the share link, caption, frameless flag and
 * poster are taken from the trailer video. Width, height and interactions are fixed as null or
 * empty. Only elementFeedResource can be reassigned after construction.
 */
package com.zendevia.common.feed

import com.zendevia.common.Interaction
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.product.Product
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.json.Ignore
import com.zendevia.json.SerializedName

/**
 * videoSubtitles defaults to an empty list when the constructor is called without it. endedAtStr
 * and scheduledAtStr are private, so the raw date strings cannot be read from outside.
 */
data class Livestream(
    @SerializedName("id", 0)
    val id: String,
    @SerializedName("actionUrl", 1)
    val actionUrl: String,
    @SerializedName("duration", 2)
    val duration: Double?,
    @SerializedName("endedAt", 3)
    private val endedAtStr: String?,
    @SerializedName("playbackUrl", 4)
    val playbackUrl: String?,
    @SerializedName("products", 5)
    val products: List<Product>,
    @SerializedName("providerInfo", 6)
    val providerInfo: LivestreamProviderInfo,
    @SerializedName("replay", 7)
    val replay: LivestreamReplay?,
    @SerializedName("scheduledAt", 8)
    private val scheduledAtStr: String,
    @SerializedName("startedAt", 9)
    val startedAtStr: String?,
    @SerializedName("status", 10)
    val status: LivestreamStatus,
    @SerializedName("trailer", 11)
    val trailer: Video,
    @SerializedName("variant", 12)
    val variant: String,
    @SerializedName("subtitles", 13)
    val videoSubtitles: List<VideoSubtitle> = listOf(),
    @SerializedName("announcement", 14)
    val announcement: String?,
) : FeedElement {

    @Ignore
    override var elementFeedResource: FeedResource? = null
    @Ignore
    override val elementId: String = id
    @Ignore
    override val elementVariant: String = variant

    @Ignore
    override val elementWidth: Int? = null
    @Ignore
    override val elementHeight: Int? = null
    /**
     * Null when the trailer has no share object.
     */
    @Ignore
    override val elementShareUrl: String? = trailer.share?.shareLink
    /**
     * Empty rather than null when the trailer has no caption.
     */
    @Ignore
    override val elementCaption: String = trailer.caption.orEmpty()
    /**
     * Exact, case-sensitive match, so any other or null videoType gives false.
     */
    @Ignore
    override val isFrameless = trailer.videoType == "frameless"
    @Ignore
    override val elementVideoPosterUrl: String? = trailer.elementVideoPosterUrl
    @Ignore
    override val elementVideoPosterId: String? = trailer.elementVideoPosterId
    /**
     * Always empty for livestreams.
     */
    @Ignore
    override val interactions: List<Interaction> = listOf()

    /** Whether the viewer may change the chat username, and whether it is shown. */
    data class UsernameConfiguration(val isEditable: Boolean = true, val isHidden: Boolean = false)

    companion object {
        const val serialVersionUID = 1L
    }
}
