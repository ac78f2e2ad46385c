/*
 * Carries a batch of replay action entries with an optional since value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

internal data class LivestreamReplayActions(
    val entries: List<LivestreamReplayAction>,
    val since: Double?
)
