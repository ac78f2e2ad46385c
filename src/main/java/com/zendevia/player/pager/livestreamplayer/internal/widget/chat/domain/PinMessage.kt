/*
 * Models a pin state: either pinned with its message text, or unpinned.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

sealed interface PinMessage {
    data class Pinned(val message: String) : PinMessage
    object Unpinned : PinMessage
}
