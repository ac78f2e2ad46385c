package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

import kotlinx.coroutines.flow.StateFlow

/** Who wrote a chat message. */
enum class ChatUserType { HOST, MODERATOR, VIEWER }

/** The livestream's chat: its messages, the pinned message, and sending. */
internal interface ChatMessagesRepository {
    val chatMessagesFlow: StateFlow<List<ChatMessage>>
    val pinMessageFlow: StateFlow<PinMessage>

    suspend fun sendChatMessage(message: String): SendChatMessageResult

    fun destroy()
}
