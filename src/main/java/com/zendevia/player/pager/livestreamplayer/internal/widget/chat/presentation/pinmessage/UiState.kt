/*
 * Describes what the pinned-message widget renders: overall visibility, whether a message shows,
 * its text, and expansion with a matching text layout and arrow direction. The three factories set
 * these fields together, so building states through them keeps them consistent, for example never
 * expanded text with a down arrow.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

internal data class UiState(
    val isVisible: Boolean,
    val isMessageVisible: Boolean,
    val message: String? = null,
    val isExpanded: Boolean,
    val textViewState: TextViewState,
    val arrowRotation: ArrowRotation,
) {
    companion object {
        /**
         * isVisible defaults to true only here. There is no message, and the layout and arrow are
         * reset to their collapsed forms.
         */
        fun unpinned(isVisible: Boolean = true): UiState {
            return UiState(
                isVisible = isVisible,
                isMessageVisible = false,
                message = null,
                isExpanded = false,
                textViewState = TextViewState.collapsed(),
                arrowRotation = ArrowRotation.DOWN,
            )
        }

        fun collapsed(isVisible: Boolean, message: String): UiState {
            return UiState(
                isVisible = isVisible,
                isMessageVisible = true,
                message = message,
                isExpanded = false,
                textViewState = TextViewState.collapsed(),
                arrowRotation = ArrowRotation.DOWN,
            )
        }

        fun expanded(isVisible: Boolean, message: String): UiState {
            return UiState(
                isVisible = isVisible,
                isMessageVisible = true,
                message = message,
                isExpanded = true,
                textViewState = TextViewState.expanded(),
                arrowRotation = ArrowRotation.UP,
            )
        }
    }
}
