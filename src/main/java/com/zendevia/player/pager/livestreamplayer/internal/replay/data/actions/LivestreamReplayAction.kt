/*
 * Models livestream replay events as a closed set of immutable records, each stamped with an
 * identifier and an elapsed time. Variants differ only in payload (none, one entity, a list of
 * entities, or message text) and hold no behaviour, so the code replaying them decides what each
 * means.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.channelconn.LivestreamEntity

/**
 * Being sealed, a when over this type can list every variant without an else branch.
 */
internal sealed interface LivestreamReplayAction {

    val actionId: String
    /**
     * Its unit isn't fixed here; being a Double, it allows fractional values.
     */
    val elapsedTime: Double

    data class StreamerJoin(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction

    data class StreamerLeave(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction

    data class HighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    /**
     * Nothing here rejects an empty list.
     */
    data class MultiHighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entities: List<LivestreamEntity>
    ) : LivestreamReplayAction

    data class UnhighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class MultiUnhighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entities: List<LivestreamEntity>
    ) : LivestreamReplayAction

    data class EnableEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class DisableEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class PinMessage(
        override val actionId: String,
        override val elapsedTime: Double,
        val messageText: String
    ) : LivestreamReplayAction

    /**
     * Carries no text, unlike PinMessage.
     */
    data class UnpinMessage(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction

    /**
     * As data classes, actions with equal id, time and payload compare equal.
     */
    data class CompleteLivestream(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction
}
