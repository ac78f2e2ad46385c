package com.zendevia.ads

import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.ad.EffectiveAdSettings
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video

interface AdSettingsRepository {
    suspend fun getEffectiveAdSettings(): EffectiveAdSettings?
}

interface AdsRepository {
    /** A served (FWAI) ad between videos; null when none is had. */
    suspend fun createBetweenVideoAdFrom(adTag: String): FeedElement?
    suspend fun createBeforeVideoAdFrom(video: Video): BeforeVideoAd?
    suspend fun createPreRollBeforeVideoAdFrom(element: FeedElement): FeedElement?
}

/** The host's ad options: an IMA tag plays before the opened video. */
internal class OptionsAdSettingsRepository(private val adOption: AdOption) : AdSettingsRepository {
    override suspend fun getEffectiveAdSettings(): EffectiveAdSettings? =
        adOption.imaAdTagUrl?.let { EffectiveAdSettings(InVideoPagerAdSettings.PreRollIma(it)) }
}

/** Wraps videos with the IMA tag of the settings; no FWAI ad server is had, so no between-video ads. */
internal class ImaAdsRepository(private val settings: AdSettingsRepository) : AdsRepository {
    override suspend fun createBetweenVideoAdFrom(adTag: String): FeedElement? = null

    override suspend fun createBeforeVideoAdFrom(video: Video): BeforeVideoAd? =
        when (val s = settings.getEffectiveAdSettings()?.inVideoPagerAdSettings) {
            is InVideoPagerAdSettings.Interstitial.Ima -> BeforeVideoAd(video, s.adTag)
            is InVideoPagerAdSettings.PreRollIma -> (s.interstitialAdSettings as? InVideoPagerAdSettings.Interstitial.Ima)?.let { BeforeVideoAd(video, it.adTag) }
            else -> null
        }

    override suspend fun createPreRollBeforeVideoAdFrom(element: FeedElement): FeedElement? {
        val s = settings.getEffectiveAdSettings()?.inVideoPagerAdSettings as? InVideoPagerAdSettings.PreRollIma
        return if (s != null && element is Video) BeforeVideoAd(element, s.adTag) else null
    }
}
