/*
 * Defines a closed set of immutable player events, each carrying the current playable, its
 * progress and whether an ad is playing. A few variants add one field: a playing flag, an error,
 * an aspect ratio or a mute flag. Because the hierarchy is sealed, a `when` over a PlayerEvent can
 * be exhaustive, so adding a variant makes every such exhaustive `when` handle it. Progress
 * milestones sit under a nested sealed type so they can be matched as one group.
 */
package com.zendevia.player.lifecycle

import com.zendevia.player.common.AspectRatio
import com.zendevia.player.common.Playable
import com.zendevia.player.common.Progress
import com.zendevia.player.errors.PlayerError

sealed interface PlayerEvent {

    /**
     * Every variant must override these three properties, so code handling any event can read them
     * without first matching the subtype.
     */
    val playable: Playable
    val progress: Progress
    val isPlayingAd: Boolean

    data class OnStarted(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
    ) : PlayerEvent

    data class OnPrepared(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
    ) : PlayerEvent

    /**
     * isPlaying carries the new state; the shared fields alone do not say which way playing
     * changed.
     */
    data class OnPlayingChanged(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
        val isPlaying: Boolean,
    ) : PlayerEvent

    data class OnBuffering(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
    ) : PlayerEvent

    data class OnIdle(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
    ) : PlayerEvent

    data class OnRepeat(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
    ) : PlayerEvent

    data class OnEnded(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
    ) : PlayerEvent

    /**
     * Data-class equality includes playerError, so two errors for the same playable and progress
     * compare equal only if their errors also match.
     */
    data class OnError(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
        val playerError: PlayerError,
    ) : PlayerEvent

    data class OnSeek(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
    ) : PlayerEvent

    data class OnVideoSizeChanged(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
        val aspectRatio: AspectRatio,
    ) : PlayerEvent

    data class OnPlaybackProgressChanged(
        override val playable: Playable,
        override val progress: Progress,
        override val isPlayingAd: Boolean,
        val isMuted: Boolean,
    ) : PlayerEvent

    /**
     * Matching on OnProgress covers all four milestone variants at once; a `when` over PlayerEvent
     * can use this one branch instead of listing each.
     */
    sealed interface OnProgress : PlayerEvent {

        data class OnFirstQuartile(
            override val playable: Playable,
            override val progress: Progress,
            override val isPlayingAd: Boolean,
        ) : OnProgress

        data class OnSecondQuartile(
            override val playable: Playable,
            override val progress: Progress,
            override val isPlayingAd: Boolean,
        ) : OnProgress

        data class OnThirdQuartile(
            override val playable: Playable,
            override val progress: Progress,
            override val isPlayingAd: Boolean,
        ) : OnProgress

        data class OnLast90PercentOfTheVideo(
            override val playable: Playable,
            override val progress: Progress,
            override val isPlayingAd: Boolean,
        ) : OnProgress
    }
}
