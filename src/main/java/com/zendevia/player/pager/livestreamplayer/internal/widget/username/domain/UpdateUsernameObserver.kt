/*
 * Keeps username state in one process-wide object. The two notify methods each copy the current
 * value and change only the named fields, so other fields carry over, and collectors of the
 * read-only flows see the result.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import com.zendevia.common.feed.Livestream

internal object UpdateUsernameObserver {

    private val _updateUsernameFlow = MutableStateFlow(UsernameState())
    val updateUsernameFlow: StateFlow<UsernameState> = _updateUsernameFlow

    private val _updateUsernameConfigFlow = MutableStateFlow(UsernameConfigState())
    val updateUsernameConfigFlow: StateFlow<UsernameConfigState> = _updateUsernameConfigFlow

    fun notifyUpdateUsername(username: String?) {
        // StateFlow drops a value equal to the current one, so sending the same username again
        // while raiseEvent is already true emits nothing new.
        _updateUsernameFlow.value = _updateUsernameFlow.value.copy(updatedUsername = username, raiseEvent = true)
    }

    fun notifyUpdateUsernameConfig(config: Livestream.UsernameConfiguration) {
        _updateUsernameConfigFlow.value =
            _updateUsernameConfigFlow.value.copy(isEditable = config.isEditable, isHidden = config.isHidden)
    }
}
