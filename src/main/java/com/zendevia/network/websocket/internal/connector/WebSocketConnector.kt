/*
 * Opens one Phoenix socket per connect call and turns its first open or error, or the timeout,
 * into a WebSocketConnectionResponse.
 */
package com.zendevia.network.websocket.internal.connector

import com.zendevia.network.websocket.WebSocketError
import com.zendevia.network.websocket.internal.safeSuspendCancellableCoroutine
import kotlinx.coroutines.TimeoutCancellationException
import org.phoenixframework.Socket

/** Opens a Phoenix socket on [url]; the first of open and error decides the response. */
internal class WebSocketConnector(private val url: String, private val timeoutMillis: Long = 10_000L) {

    suspend fun connect(): WebSocketConnectionResponse {
        // Declared outside the suspension so the timeout handler can reach the socket created
        // inside it.
        var socket: Socket? = null
        return try {
            safeSuspendCancellableCoroutine(timeoutMillis) { continuation ->
                val newSocket = Socket(url).also { socket = it }
                newSocket.onOpen { continuation.safeResume(WebSocketConnectionResponse.Connected(newSocket)) }
                // Disconnects only when this error is the one that resumed, so an error arriving
                // after open leaves the connected socket alone.
                newSocket.onError { throwable, _ ->
                    if (continuation.safeResume(WebSocketConnectionResponse.Failed(WebSocketError.ConnectionFailed(throwable.message)))) {
                        newSocket.disconnect()
                    }
                }
                newSocket.connect()
            }
        } catch (e: TimeoutCancellationException) {
            // When the timeout fires before open or error, the half-opened socket is disconnected
            // and Timeout is returned.
            socket?.disconnect()
            WebSocketConnectionResponse.Failed(WebSocketError.Timeout)
        }
    }
}
