// Stand-in for ExoPlayer's IMA extension (com.google.android.exoplayer:extension-ima), which is not served.
// It serves no ads: for each ad tag it hands ExoPlayer an ad plan without ad groups, so the content plays,
// and tells the listener that all ads are done. Only the members the project calls.
package com.google.android.exoplayer2.ext.ima

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.IOException

class ImaAdsLoader private constructor(private val adEventListener: AdEvent.AdEventListener?, val vastLoadTimeoutMs: Int) : AdsLoader {
    private val handler = Handler(Looper.getMainLooper())
    var player: Player? = null
        private set

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var adEventListener: AdEvent.AdEventListener? = null
        private var vastLoadTimeoutMs = -1
        fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { adEventListener = listener }
        fun setAdErrorListener(@Suppress("UNUSED_PARAMETER") listener: AdErrorEvent.AdErrorListener) = this
        /** How long the ad tag's load may take, above 0; unset (-1) leaves IMA's own. No load is made here, so it is only kept. */
        fun setVastLoadTimeoutMs(vastLoadTimeoutMs: Int) = apply { require(vastLoadTimeoutMs > 0); this.vastLoadTimeoutMs = vastLoadTimeoutMs }
        fun build() = ImaAdsLoader(adEventListener, vastLoadTimeoutMs)
    }

    override fun setPlayer(player: Player?) {
        this.player = player
    }

    override fun release() {
        player = null
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) = Unit

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener,
    ) {
        handler.post {
            eventListener.onAdPlaybackState(AdPlaybackState(adsId))
            adEventListener?.onAdEvent(object : AdEvent {
                override fun getType() = AdEvent.AdEventType.ALL_ADS_COMPLETED
                override fun getAd(): Ad? = null
                override fun getAdData(): Map<String, String> = emptyMap()
            })
        }
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        handler.removeCallbacksAndMessages(null)
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) = Unit

    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) = Unit
}
