/*
 * Actions for the chat message view: scroll to the end, expand or collapse.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

internal sealed interface UiAction {
    data class ScrollToEnd(val numberOfMessages: Int) : UiAction
    object Expand : UiAction
    object Collapse : UiAction
}
