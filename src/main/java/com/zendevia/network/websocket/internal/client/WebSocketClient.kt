/*
 * Manages one Phoenix socket and the channels joined on it. subscribe connects lazily under a
 * mutex, joins the topic and records it. unsubscribe leaves the topic and closes the socket once
 * no channel remains, and push sends on a recorded channel. Each outgoing push, joins included,
 * suspends until the first ok, error or timeout reply.
 */
package com.zendevia.network.websocket.internal.client

import com.zendevia.network.websocket.internal.client.model.Subscription
import com.zendevia.network.websocket.internal.connector.WebSocketConnectionResponse
import com.zendevia.network.websocket.internal.connector.WebSocketConnector
import com.zendevia.network.websocket.internal.safeSuspendCancellableCoroutine
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.phoenixframework.Message
import org.phoenixframework.Push
import org.phoenixframework.Socket

/** One Phoenix socket shared by the channels (topics) joined through it; connected on the first join. */
internal class WebSocketClient(private val connector: WebSocketConnector) {
    /**
     * Serializes subscribe and unsubscribe, so two first joins cannot open two sockets. push does
     * not take this lock.
     */
    private val mutex = Mutex()
    private var socket: Socket? = null
    /**
     * Holds only topics whose join was answered ok. push looks topics up here, and its emptiness
     * decides when the socket closes.
     */
    private val subscriptions = ConcurrentHashMap<String, Subscription>()

    /** Joins [topic] with [params]; the server's own events on it go to [onEvent]. Returns the join reply. */
    suspend fun subscribe(topic: String, params: Map<String, Any>, onEvent: (Message) -> Unit): Result<Map<String, Any?>> =
        mutex.withLock {
            // Reuses the open socket. On a failed connect nothing is stored, so the next subscribe
            // tries to connect again.
            val socket = socket ?: when (val response = connector.connect()) {
                is WebSocketConnectionResponse.Connected -> response.socket.also { socket = it }
                is WebSocketConnectionResponse.Failed -> return Result.failure(IllegalStateException(response.error.toString()))
            }
            val channel = socket.channel(topic, params)
            // Events starting with phx_ or chan_reply_ are filtered out, and every other event on
            // the topic reaches onEvent. The handler returns the message unchanged.
            channel.onMessage { message ->
                if (!message.event.startsWith("phx_") && !message.event.startsWith("chan_reply_")) onEvent(message)
                message
            }
            val reply = awaitReply(channel.join())
            if (reply.status == "ok") {
                subscriptions[topic] = Subscription(channel)
                Result.success(reply.payload)
            } else {
                channel.leave()
                socket.remove(channel)
                // A refused join closes the socket only when no other topic is joined, so a failed
                // first join leaves no idle connection.
                if (subscriptions.isEmpty()) {
                    socket.disconnect()
                    this.socket = null
                }
                // The failure carries the server's reason when the payload has one, otherwise the
                // reply status, such as timeout.
                Result.failure(IllegalStateException(reply.payload["reason"]?.toString() ?: reply.status))
            }
        }

    /** Sends [event] on a joined [topic] and waits for the server's reply. */
    suspend fun push(topic: String, event: String, payload: Map<String, Any>): Result<Map<String, Any?>> {
        // Fails without sending when the topic was never joined or has been left.
        val subscription = subscriptions[topic] ?: return Result.failure(IllegalStateException("Not joined to $topic"))
        val reply = awaitReply(subscription.channel.push(event, payload))
        return if (reply.status == "ok") Result.success(reply.payload)
        else Result.failure(IllegalStateException(reply.payload["reason"]?.toString() ?: reply.status))
    }

    /** Leaves [topic]; the socket closes with the last channel. */
    suspend fun unsubscribe(topic: String) = mutex.withLock {
        // Leaving an unknown topic changes nothing, but it still closes a socket that has no
        // channels.
        subscriptions.remove(topic)?.channel?.let { it.leave(); socket?.remove(it) }
        if (subscriptions.isEmpty()) {
            socket?.disconnect()
            socket = null
        }
    }

    /**
     * Registers a callback for each of the three statuses, and returns the reply message of
     * whichever resumes the suspension first.
     */
    private suspend fun awaitReply(push: Push): Message = safeSuspendCancellableCoroutine { continuation ->
        listOf("ok", "error", "timeout").forEach { status -> push.receive(status) { continuation.safeResume(it) } }
    }
}
