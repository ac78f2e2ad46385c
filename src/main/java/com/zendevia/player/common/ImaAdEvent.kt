/*
 * Defines a closed set of ad event types, each carrying a string-to-string map of ad data that
 * consumers read through the shared adData property. Because the base class is sealed, a when over
 * ImaAdEvent can be exhaustive, so adding a subclass forces each such when without an else branch
 * to handle it. Error events carry a code, message and type instead of a map.
 */
package com.zendevia.player.common

import com.zendevia.player.errors.AdErrorType

/**
 * Every subclass must pass its map through this constructor, and adData is exposed read-only as a
 * Map.
 */
sealed class ImaAdEvent(val adData: Map<String, String>) {

    /**
     * The only data class here, so two AdError values with equal code, message and type compare
     * equal; any of the three may be null, and adData is always empty.
     */
    data class AdError(
        val errorCode: Int?,
        val errorMessage: String?,
        val errorType: AdErrorType?,
    ) : ImaAdEvent(adData = emptyMap())

    /**
     * These subclasses are plain classes, so equals and hashCode go by identity, not by adData
     * contents.
     */
    class AllAdsCompleted(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdBreakFetchError(adData: Map<String, String>) : ImaAdEvent(adData)

    class Clicked(adData: Map<String, String>) : ImaAdEvent(adData)

    class Completed(adData: Map<String, String>) : ImaAdEvent(adData)

    class CuePointsChanged(adData: Map<String, String>) : ImaAdEvent(adData)

    class ContentPauseRequested(adData: Map<String, String>) : ImaAdEvent(adData)

    class ContentResumeRequested(adData: Map<String, String>) : ImaAdEvent(adData)

    class FirstQuartile(adData: Map<String, String>) : ImaAdEvent(adData)

    class Log(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdBreakReady(adData: Map<String, String>) : ImaAdEvent(adData)

    class Midpoint(adData: Map<String, String>) : ImaAdEvent(adData)

    class Paused(adData: Map<String, String>) : ImaAdEvent(adData)

    class Resumed(adData: Map<String, String>) : ImaAdEvent(adData)

    class SkippableStateChanged(adData: Map<String, String>) : ImaAdEvent(adData)

    class Skipped(adData: Map<String, String>) : ImaAdEvent(adData)

    class Started(adData: Map<String, String>) : ImaAdEvent(adData)

    class Tapped(adData: Map<String, String>) : ImaAdEvent(adData)

    class IconTapped(adData: Map<String, String>) : ImaAdEvent(adData)

    class IconFallbackImageClosed(adData: Map<String, String>) : ImaAdEvent(adData)

    class ThirdQuartile(adData: Map<String, String>) : ImaAdEvent(adData)

    class Loaded(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdProgress(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdBuffering(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdBreakStarted(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdBreakEnded(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdPeriodStarted(adData: Map<String, String>) : ImaAdEvent(adData)

    class AdPeriodEnded(adData: Map<String, String>) : ImaAdEvent(adData)
}
