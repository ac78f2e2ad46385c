package com.zendevia.player.pager.livestreamplayer.internal.replay.domain

/** What the replay position brings: an event it passed, or (after a seek) all the events before it. */
internal sealed interface ReplayEvent<out T> {
    data class NewEvent<out T>(val data: T) : ReplayEvent<T>
    data class ResetEvent<out T>(val previousData: List<T>) : ReplayEvent<T>
}
