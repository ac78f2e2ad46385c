/*
 * Drives a question card shown over a video. Events from ObserveQuestionUseCase open or close the
 * card, and user calls such as typing, keyboard changes, submit and close move a private State
 * through Inactive, Answering, AddingEmail, Sending, Sent and Error. Each State is mapped to
 * QuestionUiStateForVideoV2 for the view. The `state` flow is the only mutable state: uiState is
 * derived from it, and one-shot commands such as hiding the keyboard go out on uiAction. A submit
 * schedules sendQuestionAnswer after a short delay, and its result shows Sent and then clears the
 * UI, shows an already-answered error, or clears at once on failure.
 */
package com.zendevia.player.common.widget.question.presentation

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.*

internal class QuestionViewModelForVideoV2(
    private val observeQuestionUseCase: ObserveQuestionUseCase,
    private val sendQuestionAnswerUseCase: SendQuestionAnswerUseCase
) : ViewModel() {

    // Holds the card's current state. Every public call and every observed event changes only this
    // flow, and uiState follows it.
    private val state = MutableStateFlow<State>(State.NoInteraction)

    // Starts eagerly in viewModelScope, so the mapping runs from construction even with no
    // collector. The initial value equals what NoInteraction maps to, so nothing is shown before
    // the first event.
    val uiState: StateFlow<QuestionUiStateForVideoV2> = state.map { it.toQuestionUiState() }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = QuestionUiStateForVideoV2()
    )

    // Has no replay and no buffer. emit suspends until current collectors take the action, and an
    // action emitted while nobody collects is dropped rather than kept for a later subscriber.
    private val _uiAction = MutableSharedFlow<QuestionUiAction>()
    val uiAction: SharedFlow<QuestionUiAction> = _uiAction

    //region Event handler member functions
    init {
        // Collects for the lifetime of the ViewModel; the collection is cancelled along with
        // viewModelScope when the ViewModel is cleared.
        viewModelScope.launch {
            observeQuestionUseCase().collect {
                when (it) {
                    is QuestionEvent.Question -> handle(it)
                    is QuestionEvent.Reset -> handle(it)
                }
            }
        }
    }

    private fun handle(event: QuestionEvent.Question) {
        when (event) {
            is QuestionEvent.Question.Pinned -> {
                // A newly pinned question always starts inactive with a blank answer and email,
                // replacing whatever state was current.
                state.value = State.HasInteraction.Inactive(
                    event.question,
                    "",
                    ""
                )
            }
            is QuestionEvent.Question.UnPinned -> {
                resetStates()
            }
        }
    }

    private fun handle(reset: QuestionEvent.Reset) {
        // A reset that carries a pinned question is handled exactly like that Pinned or UnPinned
        // event. A reset without one clears the UI.
        val providedQuestion = reset.pinnedQuestion

        if (providedQuestion != null) {
            handle(providedQuestion)
        } else {
            resetStates()
        }
    }
    //endregion

    //region Public member functions
    fun onTouched(isKeyboardOpen: Boolean): Boolean {
        // Returns true only when the touch was used to hide an open keyboard, which happens in the
        // text-entry states Answering, AddingEmail and Error. In every other state, or with the
        // keyboard closed, the touch is left to the caller.
        return when (state.value) {
            State.NoInteraction,
            is State.HasInteraction.Inactive,
            is State.HasInteraction.Active.Sending,
            is State.HasInteraction.Active.Sent -> false

            is State.HasInteraction.Active.Answering,
            is State.HasInteraction.Active.Error,
            is State.HasInteraction.Active.AddingEmail -> if (isKeyboardOpen) {
                sendUiAction(QuestionUiAction.HideKeyboard)
                true
            } else {
                false
            }
        }
    }

    fun onCloseQuestionClicked() {
        resetStates()
    }

    fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        // `update` is inline, so the `return` in the branches exits this function without writing
        // to state. Only an Inactive card reacts: the keyboard opening makes it Answering with its
        // current question, answer and email, and the keyboard closing never moves a state back.
        state.update { currentState ->
            when (currentState) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.Error,
                is State.HasInteraction.Active.Answering -> return

                is State.HasInteraction.Active.AddingEmail -> currentState
                is State.HasInteraction.Inactive -> if (isKeyboardVisible) {
                    State.HasInteraction.Active.Answering(
                        currentState.question,
                        currentState.answer,
                        currentState.email
                    )
                } else {
                    currentState
                }
            }
        }
    }

    fun onAnswerChanged(answer: String) {
        // Answers are stored trimmed, so "  yes " is kept as "yes". Only Inactive and Answering
        // accept the text; other states return without change.
        val trimmedAnswer = answer.trim()
        state.update { currentState ->
            when (currentState) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.AddingEmail,
                is State.HasInteraction.Active.Error -> return

                is State.HasInteraction.Active.Answering -> currentState.copy(answer = trimmedAnswer)
                is State.HasInteraction.Inactive -> currentState.copy(answer = trimmedAnswer)
            }
        }
    }

    fun onEmailChanged(email: String) {
        // The email is stored trimmed, like the answer. AddingEmail and Inactive take the new
        // text.
        val trimmedEmail = email.trim()
        state.update { currentState ->
            when (currentState) {
                State.NoInteraction,
                is State.HasInteraction.Active.Answering,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent -> return

                is State.HasInteraction.Active.AddingEmail -> currentState.copy(email = trimmedEmail)
                is State.HasInteraction.Inactive -> currentState.copy(email = trimmedEmail)
                is State.HasInteraction.Active.Error -> {
                    // Typing after a flagged error leaves the Error state and returns to
                    // AddingEmail, so the next submit runs the email check again.
                    if (currentState.isError) {
                        State.HasInteraction.Active.AddingEmail(
                            currentState.question,
                            currentState.answer,
                            trimmedEmail
                        )
                    } else {
                        currentState.copy(answer = trimmedEmail)
                    }
                }
            }
        }
    }

    fun onSubmitClicked() {
        // Each submit advances one step. Inactive becomes Answering. Answering goes to AddingEmail
        // when the question needs an email, otherwise straight to Sending. AddingEmail goes to
        // Sending only if the email passes the pattern check. Submits in Sending, Sent or Error
        // return without change.
        state.update { currentState ->
            when (currentState) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.Error -> return

                is State.HasInteraction.Inactive -> State.HasInteraction.Active.Answering(
                    currentState.question,
                    currentState.answer,
                    currentState.email
                )

                is State.HasInteraction.Active.Answering -> {
                    if (currentState.question.isEmailRequired) {
                        State.HasInteraction.Active.AddingEmail(
                            currentState.question,
                            currentState.answer,
                            currentState.email
                        )
                    } else {
                        // The send runs SENDING_DELAY_TIME_MILLIS (1000 ms) after the tap, using
                        // the Answering snapshot captured here. It therefore sends the answer as
                        // it was at submit time and picks the overload that passes no email. The
                        // Sending state returned below shows in the meantime.
                        viewModelScope.launch {
                            delay(SENDING_DELAY_TIME_MILLIS)
                            sendQuestionAnswer(currentState)
                        }
                        sendUiAction(QuestionUiAction.HideKeyboard)

                        State.HasInteraction.Active.Sending(
                            currentState.question,
                            currentState.answer,
                            currentState.email
                        )
                    }
                }

                is State.HasInteraction.Active.AddingEmail -> {
                    val validEmail = Patterns.EMAIL_ADDRESS.matcher(currentState.email)
                        .matches()

                    if (!validEmail) {
                        State.HasInteraction.Active.Error(
                            currentState.question,
                            currentState.answer,
                            currentState.email,
                            isError = true,
                            errorType = QuestionUiStateForVideoV2.ErrorType.INVALID_EMAIL
                        )
                    } else {
                        // Same delayed send as above, but the AddingEmail snapshot selects the
                        // overload that passes the email.
                        viewModelScope.launch {
                            delay(SENDING_DELAY_TIME_MILLIS)
                            sendQuestionAnswer(currentState)
                        }
                        sendUiAction(QuestionUiAction.HideKeyboard)

                        State.HasInteraction.Active.Sending(
                            currentState.question,
                            currentState.answer,
                            currentState.email
                        )
                    }
                }
            }
        }
    }
    //endregion

    //region Private member functions
    private fun resetStates() {
        // Emits the four clearing actions in one coroutine, so collectors receive them in this
        // order. The state flow is set back to NoInteraction.
        state.value = State.NoInteraction
        sendUiAction(
            QuestionUiAction.ClearAnswer,
            QuestionUiAction.ClearEmail,
            QuestionUiAction.HideKeyboard,
            QuestionUiAction.HideQuestion
        )
    }

    private fun sendUiAction(vararg uiActions: QuestionUiAction) {
        // Each call launches its own coroutine, so callers, including code inside state.update,
        // never suspend on slow collectors. The actions of one call are emitted in argument order.
        viewModelScope.launch {
            for (uiAction in uiActions) {
                _uiAction.emit(uiAction)
            }
        }
    }

    // Called only from the delayed coroutine started for an Answering submit, with email fixed to
    // null. On Success it reports tracking with hasEmail false, shows Sent for
    // SENT_DELAY_TIME_MILLIS (3000 ms) and then clears the UI. AlreadyAnswered switches to an
    // Error with ALREADY_ANSWERED, and Failed clears at once.
    private suspend fun sendQuestionAnswer(stateToSend: State.HasInteraction.Active.Answering) {
        when (sendQuestionAnswerUseCase(
            questionId = stateToSend.question.id,
            answer = stateToSend.answer,
            email = null
        )) {
            SendQuestionAnswerUseCase.Result.Success -> {
                sendUiAction(
                    QuestionUiAction.NotifyQuestionAnswered(
                        QuestionAnswerTracking(
                            stateToSend.question.id,
                            stateToSend.answer,
                            stateToSend.question.isEmailRequired,
                            hasEmail = false
                        )
                    )
                )
                // Sent keeps an empty email because this path collected none.
                state.value = State.HasInteraction.Active.Sent(
                    stateToSend.question,
                    stateToSend.answer,
                    ""
                )
                // Suspends only this coroutine, so other calls can still change state during the
                // 3000 ms before the clearing actions go out.
                delay(SENT_DELAY_TIME_MILLIS)
                resetStates()
            }
            is SendQuestionAnswerUseCase.Result.AlreadyAnswered -> state.value = State.HasInteraction.Active.Error(
                stateToSend.question,
                stateToSend.answer,
                "",
                isError = true,
                errorType = QuestionUiStateForVideoV2.ErrorType.ALREADY_ANSWERED
            )
            is SendQuestionAnswerUseCase.Result.Failed -> resetStates()
        }
    }

    // Counterpart of the Answering overload for questions that need an email. The email is sent,
    // tracking reports hasEmail true, and both Sent and Error keep the email.
    private suspend fun sendQuestionAnswer(stateToSend: State.HasInteraction.Active.AddingEmail) {
        when (sendQuestionAnswerUseCase(
            questionId = stateToSend.question.id,
            answer = stateToSend.answer,
            email = stateToSend.email
        )) {
            SendQuestionAnswerUseCase.Result.Success -> {
                sendUiAction(
                    QuestionUiAction.NotifyQuestionAnswered(
                        QuestionAnswerTracking(
                            stateToSend.question.id,
                            stateToSend.answer,
                            stateToSend.question.isEmailRequired,
                            hasEmail = true
                        )
                    )
                )
                state.value = State.HasInteraction.Active.Sent(
                    stateToSend.question,
                    stateToSend.answer,
                    stateToSend.email
                )
                delay(SENT_DELAY_TIME_MILLIS)
                resetStates()
            }
            is SendQuestionAnswerUseCase.Result.AlreadyAnswered -> state.value = State.HasInteraction.Active.Error(
                stateToSend.question,
                stateToSend.answer,
                stateToSend.email,
                isError = true,
                errorType = QuestionUiStateForVideoV2.ErrorType.ALREADY_ANSWERED
            )
            is SendQuestionAnswerUseCase.Result.Failed -> resetStates()
        }
    }
    //endregion

    internal sealed interface State {
        /**
         * Means no card is shown; it maps to the default, hidden QuestionUiStateForVideoV2.
         */
        object NoInteraction : State

        /**
         * Every state with a card carries the question plus the answer and email typed so far, so
         * each transition copies them forward.
         */
        sealed interface HasInteraction : State {
            val question: Interaction.Question
            val answer: String
            val email: String

            /**
             * The card is shown but not yet being answered; it can still receive typed answer and
             * email text.
             */
            data class Inactive(
                override val question: Interaction.Question,
                override val answer: String,
                override val email: String
            ) : HasInteraction

            /**
             * States in which the user has engaged the card; toQuestionUiState marks all of them
             * active.
             */
            sealed interface Active : HasInteraction {
                data class Answering(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active

                data class Sending(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active

                data class Sent(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active

                data class AddingEmail(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active

                /**
                 * isError being true is what onEmailChanged checks before leaving this state. Both
                 * places that create it set isError and an explicit errorType.
                 */
                @Suppress("DataClassShouldBeImmutable")
                data class Error(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                    val isError: Boolean = false,
                    val errorType: QuestionUiStateForVideoV2.ErrorType =
                        QuestionUiStateForVideoV2.ErrorType.NONE
                ) : Active
            }
        }

        /**
         * Fields not set here take the defaults of QuestionUiStateForVideoV2. AddingEmail shows
         * only the email block and its email, and Error shows only the error type, without prompt
         * or answer.
         */
        fun toQuestionUiState(): QuestionUiStateForVideoV2 {
            return when (val currentState = this) {
                NoInteraction -> QuestionUiStateForVideoV2()
                is HasInteraction.Inactive -> QuestionUiStateForVideoV2(
                    isVisible = true,
                    prompt = currentState.question.prompt,
                    isEmailRequired = currentState.question.isEmailRequired
                )
                is HasInteraction.Active.Answering -> QuestionUiStateForVideoV2(
                    isVisible = true,
                    isActive = true,
                    answer = currentState.answer,
                    prompt = currentState.question.prompt,
                    isEmailRequired = currentState.question.isEmailRequired,
                    isAnswering = true
                )
                is HasInteraction.Active.AddingEmail -> QuestionUiStateForVideoV2(
                    isVisible = true,
                    isActive = true,
                    email = currentState.email,
                    isAddingEmail = true
                )
                is HasInteraction.Active.Sending -> QuestionUiStateForVideoV2(
                    isVisible = true,
                    isActive = true,
                    prompt = currentState.question.prompt,
                    isEmailRequired = currentState.question.isEmailRequired,
                    email = currentState.email,
                    isSending = true
                )
                is HasInteraction.Active.Sent -> QuestionUiStateForVideoV2(
                    isVisible = true,
                    isActive = true,
                    prompt = currentState.question.prompt,
                    isEmailRequired = currentState.question.isEmailRequired,
                    email = currentState.email,
                    isSent = true
                )
                is HasInteraction.Active.Error -> QuestionUiStateForVideoV2(
                    isVisible = true,
                    isActive = true,
                    isError = true,
                    errorType = currentState.errorType
                )
            }
        }
    }

    internal companion object {
        /**
         * The pause between a submit and the send call, during which Sending is shown.
         */
        const val SENDING_DELAY_TIME_MILLIS = 1000L
        /**
         * How long Sent stays up after a successful send before the clearing actions are emitted.
         */
        const val SENT_DELAY_TIME_MILLIS = 3000L
    }
}
