/*
 * A replay's chat and actions, played back in step with the position. Both are loaded from the API in pages:
 * `GET api/live_streams/<id>/messages?since=` answers {messages: [...], since} and
 * `GET api/live_streams/<id>/replay_actions?since=` answers {actions: [{id, type, elapsed_time, text, entity,
 * entities}], since}, `since` being where the next page starts (null after the last).
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightedProductsSource
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.pager.livestreamplayer.internal.channel.toChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActions
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApiResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.utils.retryWithTimeout
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps a replay's chat and actions in memory and plays them back against the position given by
 * proceedTo and resetTo.
 */
internal class LivestreamReplayActionsRepository(private val livestreamId: String, private val client: HttpClient) :
    ChatMessagesRepository, HighlightedProductsSource {
    /**
     * Sorted by elapsed time once loaded, and empty until a load succeeds, so the chat shows
     * nothing before that.
     */
    private var messages = emptyList<ChatMessage>()
    /**
     * Also sorted by elapsed time; moveTo's lastOrNull relies on this order to find the latest pin
     * or unpin.
     */
    private var actions = emptyList<LivestreamReplayAction>()
    /**
     * In seconds, not milliseconds. A value of -1 means no position yet: proceedTo then treats
     * every action at time 0 or later as passed, and load skips its catch-up reset.
     */
    private var positionSeconds = -1.0
    /**
     * tryEmit never suspends. The 256 extra slots buffer a burst of passed actions for slow
     * collectors. With no replay, events sent while nothing collects are not kept.
     */
    private val events = MutableSharedFlow<ReplayEvent<LivestreamReplayAction>>(extraBufferCapacity = 256)
    /**
     * Only the messages whose elapsed time has been reached.
     */
    private val shownMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    /**
     * Starts unpinned and is recomputed on every move.
     */
    private val pinMessage = MutableStateFlow<PinMessage>(PinMessage.Unpinned)

    val replayEventFlow: SharedFlow<ReplayEvent<LivestreamReplayAction>> = events.asSharedFlow()
    override val chatMessagesFlow: StateFlow<List<ChatMessage>> = shownMessages.asStateFlow()
    override val pinMessageFlow: StateFlow<PinMessage> = pinMessage.asStateFlow()

    /** The highlights among the actions: each one passed, and after a seek those before the position. */
    override val highlightProductEvents: Flow<HighlightProductEvent> = replayEventFlow.mapNotNull { event ->
        when (event) {
            is ReplayEvent.NewEvent -> event.data.toHighlightEvent()
            is ReplayEvent.ResetEvent -> HighlightProductEvent.Reset(
                event.previousData.fold(emptyList<String>()) { ids, action ->
                    when (val highlight = action.toHighlightEvent()) {
                        is HighlightProductEvent.SingleProduct.Highlighted -> ids - highlight.product.id + highlight.product.id
                        is HighlightProductEvent.SingleProduct.UnHighlighted -> ids - highlight.product.id
                        is HighlightProductEvent.MultipleProduct.Highlighted -> ids - highlight.products.map { it.id }.toSet() + highlight.products.map { it.id }
                        is HighlightProductEvent.MultipleProduct.UnHighlighted -> ids - highlight.products.map { it.id }.toSet()
                        else -> ids
                    }
                }.map(::LivestreamProduct),
            )
        }
    }

    /**
     * Only the four highlight kinds map to an event; any other action gives null, which the flow
     * above drops.
     */
    private fun LivestreamReplayAction.toHighlightEvent(): HighlightProductEvent? = when (this) {
        is LivestreamReplayAction.HighlightEntity -> HighlightProductEvent.SingleProduct.Highlighted(LivestreamProduct(entity.id))
        is LivestreamReplayAction.UnhighlightEntity -> HighlightProductEvent.SingleProduct.UnHighlighted(LivestreamProduct(entity.id))
        is LivestreamReplayAction.MultiHighlightEntity -> HighlightProductEvent.MultipleProduct.Highlighted(entities.map { LivestreamProduct(it.id) })
        is LivestreamReplayAction.MultiUnhighlightEntity -> HighlightProductEvent.MultipleProduct.UnHighlighted(entities.map { LivestreamProduct(it.id) })
        else -> null
    }

    /** Loads the chat and the actions; false when either fails. */
    suspend fun load(): Boolean {
        // Messages are paged until the server answers with a null since; starting at 0.0 asks for
        // the first page.
        val loadedMessages = mutableListOf<ChatMessage>()
        var since: Double? = 0.0
        while (since != null) {
            // A failed page aborts the whole load. Nothing is assigned until both loops finish, so
            // the earlier messages and actions stay as they were.
            val page = fetch("messages", since) ?: return false
            // Items that do not convert to a ChatMessage are dropped.
            loadedMessages += page.optJSONArray("messages").items().mapNotNull { it.toMap().toChatMessage() }
            since = page.since()
        }
        val loadedActions = mutableListOf<LivestreamReplayAction>()
        var actionsSince: Double? = 0.0
        while (actionsSince != null) {
            // fetchActions reports any fetch failure as Failed, which also ends the load with
            // false.
            when (val result = fetchActions(actionsSince)) {
                is LivestreamReplayActionsApiResult.Success -> {
                    loadedActions += result.actions.entries
                    actionsSince = result.actions.since
                }
                is LivestreamReplayActionsApiResult.Failed -> return false
            }
        }
        // Sorted only after every page is in; sortedBy is stable, so messages with equal times
        // keep the server's order.
        messages = loadedMessages.sortedBy { it.elapsedTime }
        actions = loadedActions.sortedBy { it.elapsedTime }
        // Playback may have moved on while loading: what is due by now is shown at once.
        if (positionSeconds >= 0) resetTo((positionSeconds * 1000).toLong())
        return true
    }

    /** Playback went on to [positionMillis]: each action passed on the way is a new event. */
    fun proceedTo(positionMillis: Long) {
        // Milliseconds become fractional seconds, for example 12500 becomes 12.5.
        val position = positionMillis / 1000.0
        // The window runs from the last position, exclusive, to the new one, inclusive, so an
        // action exactly at the old position is not sent twice. For example, moving from 10.0 to
        // 12.5 emits actions at 11 and 12.5 but not the one at 10. A move backwards finds nothing,
        // but the position still updates.
        actions.filter { it.elapsedTime > positionSeconds && it.elapsedTime <= position }.forEach { events.tryEmit(ReplayEvent.NewEvent(it)) }
        moveTo(position)
    }

    /** Playback jumped to [positionMillis]: the actions before it are the new state. */
    fun resetTo(positionMillis: Long) {
        val position = positionMillis / 1000.0
        // Each reset carries the full history up to and including the position, so collectors
        // rebuild their state rather than update it step by step.
        events.tryEmit(ReplayEvent.ResetEvent(actions.filter { it.elapsedTime <= position }))
        moveTo(position)
    }

    /**
     * Shared by both moves. Chat and pin are recomputed from the full lists each time, so they are
     * right after a jump in either direction.
     */
    private fun moveTo(position: Double) {
        positionSeconds = position
        // Filtered rather than appended, so a backwards seek also removes later messages.
        shownMessages.value = messages.filter { it.elapsedTime <= position }
        // The latest pin or unpin at or before the position decides, and having neither means
        // unpinned. For example, with a pin at 5 s and an unpin at 8 s, position 7 shows the pin
        // and position 9 does not.
        pinMessage.value = when (val last = actions.lastOrNull {
            it.elapsedTime <= position && (it is LivestreamReplayAction.PinMessage || it is LivestreamReplayAction.UnpinMessage)
        }) {
            is LivestreamReplayAction.PinMessage -> PinMessage.Pinned(last.messageText)
            else -> PinMessage.Unpinned
        }
    }

    /** A replay takes no messages. */
    override suspend fun sendChatMessage(message: String): SendChatMessageResult =
        if (message.isBlank()) SendChatMessageResult.Failed.EmptyChatMessageError.INSTANCE else SendChatMessageResult.Failed.ConnectionError.INSTANCE

    /**
     * Nothing is torn down; the flows keep their last values.
     */
    override fun destroy() = Unit

    /**
     * Returns null on any failure, so both loaders stop with a single elvis check.
     */
    private suspend fun fetch(kind: String, since: Double): JSONObject? = try {
        // The request runs inside retryWithTimeout with a 15000 ms limit.
        retryWithTimeout(timeoutMs = 15_000L) {
            // The livestream id and kind form the path; since is sent as its Double text, for
            // example 0.0 as "0.0".
            val request = HttpRequest.Builder("api/live_streams/$livestreamId/$kind")
                .method(HttpRequest.Method.GET).queryParameters(mapOf("since" to since.toString())).build()
            // An error state is rethrown so it lands in the same catch as timeouts and JSON parse
            // errors.
            when (val state = client.execute(request)) {
                is RequestState.Success -> JSONObject(state.value)
                is RequestState.Error -> throw state.e
            }
        }
    } catch (e: Exception) {
        // Cancellation of the calling coroutine is rethrown so the load stops. A timeout is also a
        // CancellationException, but it is turned into a failed fetch instead.
        if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e
        null
    }

    private suspend fun fetchActions(since: Double): LivestreamReplayActionsApiResult {
        // A failed fetch becomes Failed(null), which load treats as the whole load failing.
        val page = fetch("replay_actions", since) ?: return LivestreamReplayActionsApiResult.Failed(null)
        return LivestreamReplayActionsApiResult.Success(
            LivestreamReplayActions(page.optJSONArray("actions").items().mapNotNull { it.toAction() }, page.since()),
        )
    }

    /**
     * isNull is true for an absent key as well as a JSON null, so a page without since is taken as
     * the last.
     */
    private fun JSONObject.since(): Double? = if (isNull("since")) null else optDouble("since")

    /**
     * A missing array reads as an empty list, so such a page adds nothing.
     */
    private fun JSONArray?.items(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }

    /**
     * Keys map to their raw JSON values, with nested objects left as JSONObject; this map is what
     * toChatMessage receives.
     */
    private fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { opt(it) }

    /**
     * Every entity is taken as a product; a missing or empty id gives null.
     */
    private fun JSONObject.entity(): LivestreamEntity? = optString("id").takeIf { it.isNotEmpty() }?.let(LivestreamEntity::Product)

    /**
     * Unknown types, and single-entity types without a usable entity, give null and are dropped by
     * the caller. A missing elapsed_time puts the action at 0 s, and a missing entities array
     * gives the multi types an empty list.
     */
    private fun JSONObject.toAction(): LivestreamReplayAction? {
        val id = optString("id")
        val time = optDouble("elapsed_time", 0.0)
        val entity = optJSONObject("entity")?.entity()
        val entities = optJSONArray("entities").items().mapNotNull { it.entity() }
        return when (optString("type")) {
            "streamer_join" -> LivestreamReplayAction.StreamerJoin(id, time)
            "streamer_leave" -> LivestreamReplayAction.StreamerLeave(id, time)
            "highlight_entity" -> entity?.let { LivestreamReplayAction.HighlightEntity(id, time, it) }
            "unhighlight_entity" -> entity?.let { LivestreamReplayAction.UnhighlightEntity(id, time, it) }
            "multi_highlight_entity" -> LivestreamReplayAction.MultiHighlightEntity(id, time, entities)
            "multi_unhighlight_entity" -> LivestreamReplayAction.MultiUnhighlightEntity(id, time, entities)
            "enable_entity" -> entity?.let { LivestreamReplayAction.EnableEntity(id, time, it) }
            "disable_entity" -> entity?.let { LivestreamReplayAction.DisableEntity(id, time, it) }
            "pin_message" -> LivestreamReplayAction.PinMessage(id, time, optString("text"))
            "unpin_message" -> LivestreamReplayAction.UnpinMessage(id, time)
            "complete_livestream" -> LivestreamReplayAction.CompleteLivestream(id, time)
            else -> null
        }
    }
}
