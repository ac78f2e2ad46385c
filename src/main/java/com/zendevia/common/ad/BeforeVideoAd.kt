package com.zendevia.common.ad

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video

/** A video with an IMA ad (VAST tag) played before it, as one pager page. */
data class BeforeVideoAd(val video: Video, val adTagUrl: String) : FeedElement by video {
    override var elementFeedResource: FeedResource?
        get() = video.elementFeedResource
        set(value) { video.elementFeedResource = value }
    override val elementId: String get() = "ad-" + video.id

    companion object {
        const val serialVersionUID = 1L
    }
}

/** The ads a player pager inserts, as settings give them. */
sealed interface InVideoPagerAdSettings {
    val offset: Int
    val interval: Int

    sealed interface Interstitial : InVideoPagerAdSettings {
        data class Fwai(val adTag: String, override val offset: Int = 0, override val interval: Int = 0) : Interstitial
        data class Ima(val adTag: String, override val offset: Int = 0, override val interval: Int = 0) : Interstitial
    }

    /** An IMA ad before the video the pager opens at; interstitials may follow. */
    data class PreRollIma(
        val adTag: String,
        val interstitialAdSettings: Interstitial? = null,
        override val offset: Int = 0,
        override val interval: Int = 0,
    ) : InVideoPagerAdSettings
}

data class EffectiveAdSettings(val inVideoPagerAdSettings: InVideoPagerAdSettings?)
