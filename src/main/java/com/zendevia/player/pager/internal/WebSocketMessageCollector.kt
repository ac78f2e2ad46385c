/*
 * Routes websocket messages to the repository: status and payload updates each replace the
 * matching livestream element, and every other message type is ignored.
 */
package com.zendevia.player.pager.internal

import com.zendevia.feed.websocket.FeedWebSocketMessage

import kotlinx.coroutines.flow.FlowCollector

internal class WebSocketMessageCollector(
    private val repository: PlayerFeedElementRepository,
) : FlowCollector<FeedWebSocketMessage> {
    override suspend fun emit(value: FeedWebSocketMessage) {
        when (value) {
            is FeedWebSocketMessage.UpdateStatus -> repository.updateLivestreamStatus(value.livestreamId, value.status, value.replay)
            is FeedWebSocketMessage.UpdatePayload -> repository.updateLivestreamPayload(value.livestreamId, value.payload)
            else -> {}
        }
    }
}
