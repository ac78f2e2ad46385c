/*
 * Converts restream replay actions into Trivia Giveaway events. The inherited `getGiveaways` list
 * is the lookup table. `toGiveawayEvent` dispatches on the kind of replay event: a new event maps
 * its single action through `mapToGiveawayEvent`, and a reset event rebuilds state from the
 * earlier actions through `toLaunchedGiveawayEvent`. The only extra state here is the answered
 * `dataStore`, and it is read just for question highlights.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

/**
 * Restream variant of the replay Trivia Giveaway events repository.
 * Converts HighlightEntity / UnhighlightEntity replay actions into Trivia Giveaway events and
 * reports giveaways that were already answered using the persisted dataStore.
 */
internal class TriviaGiveawayEventsRepositoryRestreamImpl(
    val streamableId: String,
    val livestreamDetailsRepository: LivestreamDetailsRepository,
    val replayActionsRepository: LivestreamReplayActionsRepository,
    val logger: LivestreamLogger,
    private val dataStore: TriviaGiveawayAnsweredDataStore,
) : TriviaGiveawayEventsRepositoryReplayImpl(
    streamableId,
    livestreamDetailsRepository,
    replayActionsRepository,
    logger
) {

    /**
     * A highlight becomes an event only when its entity id matches a known giveaway; otherwise the
     * method returns null. The `apply` clears `selectedIndex` on the found object's own questions
     * rather than on a copy.
     */
    override fun LivestreamReplayAction.mapToGiveawayEvent(): TriviaGiveawayEvent? {
        return when (this) {
            is LivestreamReplayAction.HighlightEntity -> {
                // Selections are cleared so that every replayed giveaway starts unanswered
                val giveaway = getGiveaways()
                    .find { it.id == entity.id }
                    ?.apply { this.questions.forEach { question -> question.selectedIndex = -1 } }
                    ?: return null

                // The entity type picks the event: question gives Launched or Answered, reveal
                // gives RevealAnswered, and giveaway gives Wined. Any other entity type yields
                // null even when its id matched a giveaway.
                when (entity) {
                    is LivestreamEntity.TriviaGiveawayQuestionEntity -> {
                        // The selections were just cleared, so only the persisted `dataStore` can
                        // report that this giveaway was answered before.
                        if (dataStore.isGiveawayAnswered(giveaway.id)) {
                            TriviaGiveawayEvent.TriviaGiveaway.Answered(giveaway)
                        } else {
                            TriviaGiveawayEvent.TriviaGiveaway.Launched(giveaway)
                        }
                    }

                    is LivestreamEntity.TriviaGiveawayRevealAnswerEntity -> {
                        TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered(giveaway)
                    }

                    is LivestreamEntity.TriviaGiveawayEntity -> {
                        TriviaGiveawayEvent.TriviaGiveaway.Wined(giveaway)
                    }

                    else -> null
                }
            }

            is LivestreamReplayAction.UnhighlightEntity -> {
                // An unhighlight clears state only for a known giveaway id, and the `Reset` it
                // returns carries no giveaway.
                if (getGiveaways().find { it.id == entity.id } != null) {
                    TriviaGiveawayEvent.Reset(null)
                } else {
                    null
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * The `when` needs no else branch because a replay event is either NewEvent or ResetEvent.
     */
    override fun ReplayEvent<out LivestreamReplayAction>.toGiveawayEvent(): TriviaGiveawayEvent? {
        return when (this) {
            is ReplayEvent.NewEvent -> {
                data.mapToGiveawayEvent()
            }

            is ReplayEvent.ResetEvent -> {
                previousData.toLaunchedGiveawayEvent()
            }
        }
    }

    override fun List<LivestreamReplayAction>.toLaunchedGiveawayEvent(): TriviaGiveawayEvent.TriviaGiveaway? {
        // The first action that maps to any event decides the result, and later actions are
        // ignored. For example, [Unhighlight(g1), Highlight(question g1)] maps first to
        // `Reset(null)`, which is not a TriviaGiveaway, so the result is null. An empty list also
        // gives null.
        return mapNotNull { it.mapToGiveawayEvent() }.firstOrNull().let {
            when (it) {
                is TriviaGiveawayEvent.TriviaGiveaway.Launched -> it
                is TriviaGiveawayEvent.TriviaGiveaway.Answered -> it
                is TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered -> it
                is TriviaGiveawayEvent.TriviaGiveaway.Wined -> it
                else -> null
            }
        }
    }

}
