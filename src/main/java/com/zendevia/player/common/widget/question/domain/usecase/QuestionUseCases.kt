package com.zendevia.player.common.widget.question.domain.usecase

import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

/** The video's question from the server, pinned; nothing when it has none or the server fails. */
class ObserveQuestionUseCase(private val api: InteractionsApi) {
    operator fun invoke(): Flow<QuestionEvent> = flow {
        val question = runCatching { api.questions() }.getOrNull()?.firstOrNull() ?: return@flow
        emit(QuestionEvent.Question.Pinned(question))
    }
}

/** Sends the viewer's answer (and e-mail, when the question asks for one). */
class SendQuestionAnswerUseCase(private val api: InteractionsApi) {
    sealed interface Result {
        object Success : Result
        object AlreadyAnswered : Result
        data class Failed(val cause: String) : Result
    }

    suspend operator fun invoke(questionId: String, answer: String, email: String?): Result =
        when (val result = api.answer(questionId, JSONObject().put("answer", answer).put("email", email ?: JSONObject.NULL))) {
            InteractionsApi.AnswerResult.Success -> Result.Success
            InteractionsApi.AnswerResult.AlreadyAnswered -> Result.AlreadyAnswered
            is InteractionsApi.AnswerResult.Failed -> Result.Failed(result.cause)
        }
}
