/*
 * Adapts the interactions API to the poll card. One use case turns the server's polls into at most
 * one poll event. The other sends a vote and maps the API's answer result onto its own result
 * type.
 */
package com.zendevia.player.common.widget.poll.domain.usecase

import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The video's poll from the server: launched, or ended (with its tally); nothing when it has none or the server fails. */
class ObservePollUseCase(private val api: InteractionsApi) {
    operator fun invoke(): Flow<PollEvent> = flow {
        // Only the first poll counts. A failed fetch and an empty list both end the flow without
        // emitting anything, and an ended poll emits Ended.
        val state = runCatching { api.polls() }.getOrNull()?.firstOrNull() ?: return@flow
        emit(if (state.isEnded) PollEvent.Poll.Ended(state.poll) else PollEvent.Poll.Launched(state.poll))
    }
}

/** Sends the viewer's vote. */
class SendPollInteractionUseCase(private val api: InteractionsApi) {
    sealed interface Result {
        object Success : Result
        object AlreadyAnswered : Result
        data class Failed(val cause: String) : Result
    }

    suspend operator fun invoke(interactionId: String, selectedOption: String): Result =
        when (val result = api.answer(interactionId, org.json.JSONObject().put("option", selectedOption))) {
            InteractionsApi.AnswerResult.Success -> Result.Success
            InteractionsApi.AnswerResult.AlreadyAnswered -> Result.AlreadyAnswered
            is InteractionsApi.AnswerResult.Failed -> Result.Failed(result.cause)
        }
}
