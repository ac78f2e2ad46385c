/*
 * Models video player lifecycle events as a closed set of immutable records, each an
 * AnalyticsEvent carrying the video's VideoInfo and a progress value. Every variant has the same
 * two fields except OnError, which also carries an error message. Nothing here checks the progress
 * value, so its range and units are set by whatever creates these events.
 */
package com.zendevia.analyticsevents.player

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo

/**
 * Being sealed, a `when` over this type can cover every variant without an else branch, and adding
 * a variant makes such a `when` fail to compile until the new case is handled.
 */
sealed interface PlayerLifecycleAnalyticsEvent : AnalyticsEvent {

    val videoInfo: VideoInfo
    val progress: Double

    /**
     * As data classes, variants compare equal when their fields match, so two OnStarted events
     * with equal videoInfo and progress are equal.
     */
    data class OnStarted(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnPrepared(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnResumed(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnPaused(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnBuffering(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnIdle(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnRepeat(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnEnded(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    /**
     * Here error sits between videoInfo and progress, so positional construction and destructuring
     * use that order, unlike the other variants.
     */
    data class OnError(
        override val videoInfo: VideoInfo,
        val error: String,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnSeek(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnVideoSizeChanged(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnPlaybackProgressChanged(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnFirstQuartile(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnSecondQuartile(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    data class OnThirdQuartile(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent

    /**
     * Shares the same two fields as the quartile events, and nothing in this type ties its
     * progress to any threshold.
     */
    data class OnLast90PercentOfTheVideo(
        override val videoInfo: VideoInfo,
        override val progress: Double
    ) : PlayerLifecycleAnalyticsEvent
}
