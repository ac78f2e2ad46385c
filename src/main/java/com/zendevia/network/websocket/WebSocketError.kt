package com.zendevia.network.websocket

/** Why a websocket connection or a channel operation failed. */
sealed interface WebSocketError {
    data class ConnectionFailed(val cause: String?) : WebSocketError
    object Timeout : WebSocketError
    data class JoinFailed(val reason: String?) : WebSocketError
}
