package com.zendevia.channelconn

import com.zendevia.network.websocket.internal.client.WebSocketClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** An event the server sent on a livestream's channel. */
data class ChannelEvent(val event: String, val payload: Map<String, Any?>)

/** A product, trivia or other entity of a livestream, as its events name it. */
sealed interface LivestreamEntity {
    val id: String

    data class Product(override val id: String) : LivestreamEntity
}

/**
 * The channel `livestream:<id>` of the SDK's websocket. Joined once, by the first collector of [joinedEvents]
 * or the first push; [joinReply] holds what the server answered to the join (the livestream's current state).
 */
class LivestreamChannelConnection internal constructor(val livestreamId: String, private val client: WebSocketClient) {
    private val topic = "livestream:$livestreamId"
    private val mutex = Mutex()
    private val _events = MutableSharedFlow<ChannelEvent>(extraBufferCapacity = 256)
    var joinReply: Map<String, Any?>? = null
        private set

    /** The server's events, as they come. */
    val events: SharedFlow<ChannelEvent> = _events.asSharedFlow()

    /** The server's events after joining: first [JOINED] with the join reply (none when the join fails). */
    fun joinedEvents(): Flow<ChannelEvent> = events.onSubscription { join().onSuccess { emit(ChannelEvent(JOINED, it)) } }

    suspend fun join(): Result<Map<String, Any?>> = mutex.withLock {
        joinReply?.let { return Result.success(it) }
        client.subscribe(topic, emptyMap()) { _events.tryEmit(ChannelEvent(it.event, it.payload)) }
            .onSuccess { joinReply = it }
    }

    suspend fun push(event: String, payload: Map<String, Any> = emptyMap()): Result<Map<String, Any?>> =
        join().fold({ client.push(topic, event, payload) }, { Result.failure(it) })

    companion object {
        const val JOINED = "phx_join"
    }

    suspend fun leave() = mutex.withLock {
        if (joinReply != null) client.unsubscribe(topic)
        joinReply = null
    }
}
