/*
 * Carries whether the missed-message indicator is shown and how many messages it counts.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

internal data class MissedMessageViewUiState(
    val isVisible: Boolean,
    val numberOfMissedMessages: Int,
) {
    companion object {
        /**
         * A hidden indicator with a count of zero.
         */
        fun empty() = MissedMessageViewUiState(
            isVisible = false,
            numberOfMissedMessages = 0,
        )
    }
}
