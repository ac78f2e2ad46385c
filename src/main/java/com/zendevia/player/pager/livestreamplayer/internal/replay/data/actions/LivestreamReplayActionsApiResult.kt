/*
 * Result of a replay actions request: Success wraps the actions, while Failed holds a throwable
 * that may be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

internal sealed interface LivestreamReplayActionsApiResult {

    class Success(
        val actions: LivestreamReplayActions,
    ) : LivestreamReplayActionsApiResult

    class Failed(val throwable: Throwable?) : LivestreamReplayActionsApiResult
}
