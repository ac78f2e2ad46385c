package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

/** The last username set by the viewer; raiseEvent tells collectors it is new. */
internal data class UsernameState(val updatedUsername: String? = null, val raiseEvent: Boolean = false)

/** Whether the viewer may change the username, and whether it is shown. */
internal data class UsernameConfigState(val isEditable: Boolean = true, val isHidden: Boolean = false)
