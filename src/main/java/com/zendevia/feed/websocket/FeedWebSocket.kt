package com.zendevia.feed.websocket

import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** Live updates of the feed's livestreams (status, payload), per livestream channel. */
interface FeedWebSocketService {
    val webSocketMessages: Flow<FeedWebSocketMessage>
    fun channel(livestreamId: String)
}

sealed interface FeedWebSocketMessage {
    data class UpdateStatus(val livestreamId: String, val status: LivestreamStatus?, val replay: LivestreamReplay?) : FeedWebSocketMessage
    data class UpdatePayload(val livestreamId: String, val payload: MultihostLivestreamProviderPayload?) : FeedWebSocketMessage
}

/** Used while no websocket client is registered in the DI: no messages. */
internal object NoFeedWebSocketService : FeedWebSocketService {
    override val webSocketMessages: Flow<FeedWebSocketMessage> = emptyFlow()
    override fun channel(livestreamId: String) = Unit
}
