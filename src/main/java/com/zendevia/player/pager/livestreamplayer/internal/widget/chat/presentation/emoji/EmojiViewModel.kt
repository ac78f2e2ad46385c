/*
 * Sends a tapped emoji through the chat repository in `viewModelScope` and turns the result into
 * one-off UI actions. Only an empty-message failure is emitted on `actionFlow`, which the view
 * shows as a toast. A connection error is only logged. Success and any other result do nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.logger.Logger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class EmojiViewModel(
    private val chatMessagesRepository: ChatMessagesRepository,
    private val logger: Logger
) : ViewModel() {

    private val _actionFlow = SingleEventFlow<Action>()
    val actionFlow: SharedFlow<Action> = _actionFlow

    fun onSendClicked(message: String) {
        viewModelScope.launch {
            val result = chatMessagesRepository.sendChatMessage(message)
            // Success is detected by equality with its single instance. Any other result falls
            // through to the `when` below.
            if (result != SendChatMessageResult.Success.INSTANCE) {
                when (result) {
                    is SendChatMessageResult.Failed.EmptyChatMessageError -> { _actionFlow.tryEmit(Action.ShowEmptyMessageError)
                    }
                    SendChatMessageResult.Failed.ConnectionError.INSTANCE -> {
                        logger.w("$TAG - Error sending emoji message")
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The view calls this when its DI scope unbinds, but only if its `init` ran. There is nothing
     * here to release.
     */
    fun destroy() {
    }

    /**
     * Actions are delivered through `SingleEventFlow` as one-off events rather than as held state.
     */
    interface Action {
        object ShowEmptyMessageError : Action
    }

    companion object {
        private const val TAG = "EmojiViewModel"
    }
}
