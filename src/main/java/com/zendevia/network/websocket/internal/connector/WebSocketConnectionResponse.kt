/*
 * Holds the result of a connection attempt, either the connected Phoenix socket or the
 * WebSocketError explaining why it failed.
 */
package com.zendevia.network.websocket.internal.connector

import com.zendevia.network.websocket.WebSocketError
import org.phoenixframework.Socket

internal sealed interface WebSocketConnectionResponse {

    data class Connected(val socket: Socket) : WebSocketConnectionResponse

    data class Failed(val error: WebSocketError) : WebSocketConnectionResponse
}
