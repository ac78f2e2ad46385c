/*
 * Models what the poll card reacts to: a launched or ended poll, each carrying the poll, or a
 * reset with an optional poll.
 */
package com.zendevia.player.common.widget.poll.domain.model

import com.zendevia.common.Interaction

sealed interface PollEvent {
    sealed interface Poll : PollEvent {
        val poll: Interaction.Poll

        data class Launched(override val poll: Interaction.Poll) : Poll
        data class Ended(override val poll: Interaction.Poll) : Poll
    }

    data class Reset(val launchedPoll: Poll?) : PollEvent
}
