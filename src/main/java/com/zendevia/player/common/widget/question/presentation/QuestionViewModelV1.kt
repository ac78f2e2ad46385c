/*
 * Drives a question widget's state machine and turns it into UI state and one-shot UI actions.
 * Question events from ObserveQuestionUseCase start or clear an interaction. The UI callbacks then
 * move it between Inactive, Answering, AddingEmail, Sending and Sent, keeping the trimmed answer
 * and email in each state. Sending launches SendQuestionAnswerUseCase. A success shows Sent for
 * SENT_DELAY_TIME_MILLIS before everything resets, and any other result resets at once. Every
 * change goes through the private `state` flow, which `uiState` maps through
 * State.toQuestionUiState, while clears and keyboard hiding go out on `uiAction`.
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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class QuestionViewModelV1(
    private val observeQuestionUseCase: ObserveQuestionUseCase,
    private val sendQuestionAnswerUseCase: SendQuestionAnswerUseCase,
) : ViewModel() {

    companion object {
        /**
         * How long the Sent state stays on screen after a successful send before resetStates runs:
         * 3000 ms, so three seconds.
         */
        const val SENT_DELAY_TIME_MILLIS = 3000L
    }

    /**
     * Single source of truth for the widget. Every callback reads or replaces it, and uiState is
     * derived from it alone.
     */
    private val state = MutableStateFlow<State>(State.NoInteraction)
    /**
     * With SharingStarted.Eagerly the mapping starts at once in viewModelScope, so uiState tracks
     * `state` even before anything collects it. The initial QuestionUiState() is the same value
     * NoInteraction maps to.
     */
    val uiState: StateFlow<QuestionUiState> =
        state.map { it.toQuestionUiState() }
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                QuestionUiState()
            )

    /**
     * No replay and no buffer is configured, so an action emitted while nothing collects is
     * dropped, not kept for a later collector.
     */
    private val _uiAction = MutableSharedFlow<QuestionUiAction>()
    val uiAction: SharedFlow<QuestionUiAction> = _uiAction

    /**
     * Collects question events for the whole life of viewModelScope. Only Question and Reset
     * events are acted on, and any other event type is ignored.
     */
    init {
        viewModelScope.launch {
            observeQuestionUseCase.invoke()
                .collect { event ->
                    if (event is QuestionEvent.Question) {
                        handle(event)
                    } else if (event is QuestionEvent.Reset) {
                        handle(event)
                    }
                }
        }
    }

    /**
     * A pinned question always starts a fresh Inactive state with an empty answer and email,
     * replacing whatever interaction was in progress. An unpinned event clears everything.
     */
    private fun handle(event: QuestionEvent.Question) {
        if (event is QuestionEvent.Question.Pinned) {
            state.value = State.HasInteraction.Inactive(event.question, "", "")
        } else if (event is QuestionEvent.Question.UnPinned) {
            resetStates()
        }
    }


    /**
     * A Reset that carries a pinned question is routed through the Question handler, so it behaves
     * exactly like a new Pinned event. Without one, the widget is cleared.
     */
    private fun handle(reset: QuestionEvent.Reset) {
        val pinnedQuestionEvent = reset.pinnedQuestion
        if (pinnedQuestionEvent != null) {
            handle(pinnedQuestionEvent)
        } else {
            resetStates()
        }
    }

    /**
     * Send path for an answer plus email. The tracking action goes out before the use case is
     * called, with the fourth argument set to true, so it is emitted whether or not the send
     * succeeds.
     */
    private suspend fun sendQuestionAnswer(question: State.HasInteraction.Active.AddingEmail) {
        sendUiAction(
            QuestionUiAction.NotifyQuestionAnswered(
                QuestionAnswerTracking(
                    question.question.id,
                    question.answer,
                    question.question.isEmailRequired,
                    true
                )
            )
        )
        // AlreadyAnswered and Failed are handled the same way: the widget resets with no Sent
        // state shown.
        when (val result = sendQuestionAnswerUseCase.invoke(
            question.question.id,
            question.answer,
            question.email
        )) {
            is SendQuestionAnswerUseCase.Result.AlreadyAnswered,
            is SendQuestionAnswerUseCase.Result.Failed -> {
                resetStates()
            }

            is SendQuestionAnswerUseCase.Result.Success -> {
                state.value =
                    State.HasInteraction.Active.Sent(
                        question.question,
                        question.answer,
                        question.email
                    )
                // This coroutine suspends here, so the Sent overlay stays up for the full delay
                // before the reset clears it.
                delay(SENT_DELAY_TIME_MILLIS)
                resetStates()
            }
        }
    }

    /**
     * Send path for an answer alone. It mirrors the email path, but tracks with the fourth
     * argument set to false, passes a null email and stores an empty email in Sent.
     */
    private suspend fun sendQuestionAnswer(question: State.HasInteraction.Active.Answering) {
        sendUiAction(
            QuestionUiAction.NotifyQuestionAnswered(
                QuestionAnswerTracking(
                    question.question.id,
                    question.answer,
                    question.question.isEmailRequired,
                    false
                )
            )
        )
        val result = sendQuestionAnswerUseCase.invoke(question.question.id, question.answer, null)
        when (result) {
            is SendQuestionAnswerUseCase.Result.AlreadyAnswered,
            is SendQuestionAnswerUseCase.Result.Failed -> {
                resetStates()
            }
            is SendQuestionAnswerUseCase.Result.Success -> {
                state.value =
                    State.HasInteraction.Active.Sent(question.question, question.answer, "")
                delay(SENT_DELAY_TIME_MILLIS)
                resetStates()
            }
        }
    }

    /**
     * Returns to NoInteraction and asks the view to clear both inputs and hide the keyboard. These
     * three actions are emitted in this order within one coroutine.
     */
    private fun resetStates() {
        state.value = State.NoInteraction
        sendUiAction(
            QuestionUiAction.ClearAnswer,
            QuestionUiAction.ClearEmail,
            QuestionUiAction.HideKeyboard
        )
    }

    /**
     * Each call launches its own coroutine, so actions from one call keep their order, but the
     * order between separate calls is not fixed by this code.
     */
    private fun sendUiAction(vararg uiActions: QuestionUiAction) {
        viewModelScope.launch {
            uiActions.forEach { _uiAction.emit(it) }
        }
    }

    /**
     * The answer is trimmed before it is stored, so "  hi " is kept as "hi" and an all-space
     * answer becomes "", which isValidAnswer rejects.
     */
    fun onAnswerChanged(answer: String) {
        val filteredValue = answer.trim()

        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Active.AddingEmail,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent -> {
                    // This non-local return exits onAnswerChanged from inside the update lambda,
                    // leaving the state unchanged. Once the answer is sent or the email step has
                    // begun, typing into the answer is ignored.
                    return
                }
                is State.HasInteraction.Inactive -> it.copy(answer = filteredValue)
                is State.HasInteraction.Active.Answering -> it.copy(answer = filteredValue)
            }
        }
    }

    /**
     * The email is trimmed, and it is stored only while adding the email or while Inactive. In
     * Inactive it survives until the next AddingEmail.
     */
    fun onEmailChanged(email: String) {
        val filteredValue = email.trim()

        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Active.Answering,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent -> {
                    return
                }
                is State.HasInteraction.Active.AddingEmail -> it.copy(email = filteredValue)
                is State.HasInteraction.Inactive -> it.copy(email = filteredValue)
            }
        }
    }

    /**
     * Keyboard visibility is what switches between Inactive and Answering. Hiding it from
     * Answering or AddingEmail drops to Inactive, and showing it again always enters Answering. So
     * a user who hid the keyboard while adding an email comes back to the answer step with the
     * email kept.
     */
    fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent -> {
                    return
                }
                is State.HasInteraction.Active.Answering -> {
                    if (!isKeyboardVisible) {
                        State.HasInteraction.Inactive(it.question, it.answer, it.email)
                    } else it
                }
                is State.HasInteraction.Inactive -> {
                    if (isKeyboardVisible) {
                        State.HasInteraction.Active.Answering(it.question, it.answer, it.email)
                    } else it
                }
                is State.HasInteraction.Active.AddingEmail -> {
                    if (!isKeyboardVisible) {
                        State.HasInteraction.Inactive(it.question, it.answer, it.email)
                    } else it
                }
            }
        }
    }

    /**
     * Send only acts from Answering or AddingEmail. It launches the send with the pre-transition
     * state, hides the keyboard, and moves to Sending, which disables the send action in the UI.
     */
    fun onSendClicked() {
        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Inactive,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent -> {
                    return
                }
                is State.HasInteraction.Active.Answering -> {
                    // When an email is required, send does nothing from Answering. The user must
                    // go through onSubmitClicked to reach AddingEmail first.
                    if (it.question.isEmailRequired) {
                        return
                    }

                    viewModelScope.launch {
                        sendQuestionAnswer(it)
                    }
                    sendUiAction(QuestionUiAction.HideKeyboard)

                    return@update State.HasInteraction.Active.Sending(
                        it.question,
                        it.answer,
                        it.email
                    )
                }
                is State.HasInteraction.Active.AddingEmail -> {
                    viewModelScope.launch {
                        sendQuestionAnswer(it)
                    }

                    sendUiAction(QuestionUiAction.HideKeyboard)

                    return@update State.HasInteraction.Active.Sending(
                        it.question,
                        it.answer,
                        it.email
                    )
                }
            }
        }
    }

    /**
     * Submit is the step from Answering to the email entry. Answer and email carry over unchanged,
     * and every other state ignores it.
     */
    fun onSubmitClicked() {
        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Inactive,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.AddingEmail -> {
                    return
                }

                is State.HasInteraction.Active.Answering -> {
                    return@update State.HasInteraction.Active.AddingEmail(
                        it.question,
                        it.answer,
                        it.email
                    )
                }
            }
        }
    }

    /**
     * Returns true only when the touch dismissed an active input, by moving Answering or
     * AddingEmail to Inactive and hiding the keyboard. In every other state it returns false and
     * changes nothing.
     */
    fun onTouched(): Boolean {
        return when (val value = state.value) {
            State.NoInteraction,
            is State.HasInteraction.Inactive,
            is State.HasInteraction.Active.Sending,
            is State.HasInteraction.Active.Sent -> {
                false
            }

            is State.HasInteraction.Active.Answering -> {
                state.value = State.HasInteraction.Inactive(value.question, value.answer, value.email)
                sendUiAction(QuestionUiAction.HideKeyboard)
                true
            }

            is State.HasInteraction.Active.AddingEmail -> {
                state.value = State.HasInteraction.Inactive(value.question, value.answer, value.email)
                sendUiAction(QuestionUiAction.HideKeyboard)
                true
            }
        }
    }

    sealed interface State {

        /**
         * Maps each state to the flags the view renders. NoInteraction gives an all-default
         * QuestionUiState, and Inactive shows only the prompt and answer input. Validity is
         * checked here, on each mapping: Answering enables submit and send once the answer is
         * non-empty, and AddingEmail enables send only for a matching email address.
         */
        fun toQuestionUiState(): QuestionUiState {
            return when (this) {
                State.NoInteraction -> QuestionUiState()
                is State.HasInteraction.Inactive -> QuestionUiState(
                    isVisible = true,
                    isQuestionVisible = true,
                    prompt = question.prompt,
                    isAnswerInputVisible = true
                )
                is State.HasInteraction.Active.Answering -> QuestionUiState(
                    isVisible = true,
                    hasKeyboardInitiatedAction = true,
                    isQuestionVisible = true,
                    prompt = question.prompt,
                    isAnswerInputVisible = true,
                    isEmailRequired = question.isEmailRequired,
                    isSubmitActionAvailable = isValidAnswer(answer),
                    isSendActionVisible = !question.isEmailRequired,
                    isSendActionAvailable = isValidAnswer(answer)
                )
                is State.HasInteraction.Active.AddingEmail -> QuestionUiState(
                    isVisible = true,
                    hasKeyboardInitiatedAction = true,
                    isEmailVisible = true,
                    isEmailHeaderVisible = true,
                    isSendActionVisible = true,
                    isSendActionAvailable = isValidEmail(email)
                )
                is State.HasInteraction.Active.Sending -> QuestionUiState(
                    isVisible = true,
                    hasKeyboardInitiatedAction = false,
                    isQuestionVisible = true,
                    prompt = question.prompt,
                    isSendActionVisible = true,
                    isSendActionAvailable = false
                )
                is State.HasInteraction.Active.Sent -> QuestionUiState(
                    isVisible = true,
                    hasKeyboardInitiatedAction = false,
                    isQuestionOverlayVisible = true
                )
            }
        }

        /**
         * The answer is already trimmed on input, so non-empty here means it has at least one
         * non-space character.
         */
        private fun isValidAnswer(answer: String): Boolean {
            return answer.isNotEmpty()
        }

        /**
         * Uses Android's Patterns.EMAIL_ADDRESS. An empty string fails the first check before the
         * matcher runs.
         */
        private fun isValidEmail(email: String): Boolean {
            return email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * The idle state, which maps to a hidden widget. Every reset returns here.
         */
        object NoInteraction : State

        /**
         * Every interaction state carries the same question, answer and email, so transitions can
         * copy all three across and the typed values survive moving between states.
         */
        sealed interface HasInteraction : State {
            val question: Interaction.Question
            val answer: String
            val email: String

            data class Inactive(
                override val question: Interaction.Question,
                override val answer: String,
                override val email: String
            ) : HasInteraction

            /**
             * The states entered while the keyboard is in use or a send is under way.
             */
            sealed interface Active : HasInteraction {
                override val question: Interaction.Question
                override val answer: String
                override val email: String

                data class Answering(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active

                data class AddingEmail(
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
            }
        }
    }
}
