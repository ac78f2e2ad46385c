/*
 * Wraps an IMA ads loader and acts as its event and error listener, turning IMA callbacks into
 * ImaAdEvent values for the optional ImaAdListener. The loader is built during construction with
 * this object registered on it, so the callbacks need no separate wiring. When content is asked to
 * resume after an ad, the onAdSkippedOrEnded hook runs before that event is forwarded, so the
 * owner reacts first. The hook does nothing until it is replaced.
 */
package com.zendevia.player.player.internal.ima

import android.content.Context
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.zendevia.player.common.ImaAdEvent
import com.zendevia.player.errors.AdErrorType
import com.zendevia.player.listeners.ImaAdListener
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

internal class ImaAdsLoaderWrapper(
    context: Context,
    private val imaAdListener: ImaAdListener?,
    adsLoaderTimeoutMs: Int = -1,
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Only a positive timeout is applied. The default of -1, or zero, leaves the loader's own VAST
     * timeout in place.
     */
    val adsLoader: ImaAdsLoader = ImaAdsLoader.Builder(context)
        .setAdEventListener(this)
        .setAdErrorListener(this)
        .apply { if (adsLoaderTimeoutMs > 0) setVastLoadTimeoutMs(adsLoaderTimeoutMs) }
        .build()

    /**
     * Receives the raw IMA event rather than the mapped one.
     */
    var onAdSkippedOrEnded: (AdEvent) -> Unit = {}

    /**
     * Maps the IMA error to the library's error event: the numeric code, text from toString, and
     * type LOAD or PLAY, with any other type becoming null. With no listener, the error is
     * dropped.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        imaAdListener?.onImaAdEvent(
            ImaAdEvent.AdError(
                errorCode = adErrorEvent?.error?.errorCodeNumber,
                errorMessage = adErrorEvent?.error?.toString(),
                errorType = when (adErrorEvent?.error?.errorType) {
                    AdError.AdErrorType.LOAD -> AdErrorType.LOAD
                    AdError.AdErrorType.PLAY -> AdErrorType.PLAY
                    else -> null
                }
            )
        )
    }

    override fun onAdEvent(adEvent: AdEvent) {
        // Events without ad data get an empty map, so every forwarded event carries a non-null
        // map.
        val adData: Map<String, String> = adEvent?.adData ?: mapOf()
        // The when yields either the mapped event or null. Only non-null results reach the
        // listener, and none do when the listener is null.
        when (adEvent?.type) {
            AdEvent.AdEventType.AD_BREAK_READY -> ImaAdEvent.AdBreakReady(adData)
            AdEvent.AdEventType.AD_BREAK_ENDED -> ImaAdEvent.AdBreakEnded(adData)
            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> ImaAdEvent.AdBreakFetchError(adData)
            AdEvent.AdEventType.AD_BREAK_STARTED -> ImaAdEvent.AdBreakStarted(adData)
            AdEvent.AdEventType.AD_BUFFERING -> ImaAdEvent.AdBuffering(adData)
            AdEvent.AdEventType.AD_PERIOD_ENDED -> ImaAdEvent.AdPeriodEnded(adData)
            AdEvent.AdEventType.AD_PERIOD_STARTED -> ImaAdEvent.AdPeriodStarted(adData)
            AdEvent.AdEventType.AD_PROGRESS -> ImaAdEvent.AdProgress(adData)
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> ImaAdEvent.AllAdsCompleted(adData)
            AdEvent.AdEventType.CLICKED -> ImaAdEvent.Clicked(adData)
            AdEvent.AdEventType.COMPLETED -> ImaAdEvent.Completed(adData)
            AdEvent.AdEventType.CUEPOINTS_CHANGED -> ImaAdEvent.CuePointsChanged(adData)
            AdEvent.AdEventType.FIRST_QUARTILE -> ImaAdEvent.FirstQuartile(adData)
            AdEvent.AdEventType.LOG -> ImaAdEvent.Log(adData)
            AdEvent.AdEventType.LOADED -> ImaAdEvent.Loaded(adData)
            AdEvent.AdEventType.MIDPOINT -> ImaAdEvent.Midpoint(adData)
            AdEvent.AdEventType.PAUSED -> ImaAdEvent.Paused(adData)
            AdEvent.AdEventType.RESUMED -> ImaAdEvent.Resumed(adData)
            AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> ImaAdEvent.SkippableStateChanged(adData)
            AdEvent.AdEventType.SKIPPED -> ImaAdEvent.Skipped(adData)
            AdEvent.AdEventType.STARTED -> ImaAdEvent.Started(adData)
            AdEvent.AdEventType.TAPPED -> ImaAdEvent.Tapped(adData)
            AdEvent.AdEventType.ICON_TAPPED -> ImaAdEvent.IconTapped(adData)
            AdEvent.AdEventType.ICON_FALLBACK_IMAGE_CLOSED -> ImaAdEvent.IconFallbackImageClosed(
                adData
            )
            AdEvent.AdEventType.THIRD_QUARTILE -> ImaAdEvent.ThirdQuartile(adData)
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                onAdSkippedOrEnded(adEvent)
                ImaAdEvent.ContentResumeRequested(adData)
            }
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> ImaAdEvent.ContentPauseRequested(adData)
            // Types without an ImaAdEvent (a pause ad, the IMA SDK's internal ones) are not forwarded.
            AdEvent.AdEventType.PAUSE_AD_READY, AdEvent.AdEventType.zza, AdEvent.AdEventType.zzb -> null
            null -> null
        }?.let { imaAdListener?.onImaAdEvent(it) }
    }
}
