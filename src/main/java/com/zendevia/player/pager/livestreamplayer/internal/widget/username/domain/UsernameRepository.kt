/*
 * Contract for username storage: a suspending update that reports success or failure, flows for
 * the current username and username events, and destroy.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

import kotlinx.coroutines.flow.StateFlow

import com.zendevia.channelconn.username.LivestreamUsername

internal interface UsernameRepository {

    suspend fun updateUsername(username: String): UpdateUsernameResult

    val usernameStateFlow: StateFlow<String?>
    val usernameEventStateFlow: StateFlow<LivestreamUsername>

    fun destroy()
}
