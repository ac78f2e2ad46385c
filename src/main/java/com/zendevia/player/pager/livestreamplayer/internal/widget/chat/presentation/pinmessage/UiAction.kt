/*
 * Defines two singleton actions, Expand and Collapse, for the pinned message.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

internal sealed class UiAction {
    object Expand : UiAction()
    object Collapse : UiAction()
}
