/*
 * Drives a poll widget shown over video. Poll events from ObservePollUseCase move a private State
 * machine between no poll, answering, sending, sent and tally, and each state is mapped into the
 * PollUiState flow the view renders. User callbacks change the state only through compareAndSet
 * retry loops, so a snapshot that went stale after a concurrent poll event is never written back.
 * Choosing an option sends the answer through SendPollInteractionUseCase and then emits
 * PollAnswered on the actions flow. Ended polls show their tally and collapse after ten seconds,
 * and non-permanent polls then ask the view to hide one second later with HidePoll.
 */
package com.zendevia.player.common.widget.poll.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import kotlinx.coroutines.Job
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

/**
 * isPermanent decides whether a collapsed tally stays on screen or is followed by a HidePoll
 * action after DISMISS_DELAY_TIME_MILLIS.
 */
class PollViewModelForVideoV2(
    private val isPermanent: Boolean,
    private val observePollUseCase: ObservePollUseCase,
    private val sendPollInteractionUseCase: SendPollInteractionUseCase,
) : ViewModel() {

    /**
     * Every state carries the poll snapshot it renders. The callbacks below change isCollapsed
     * only on Answering and Tally, so Sending and Sent always keep their default.
     */
    sealed interface State {
        object NoInteraction : State
        sealed interface HasInteraction : State {
            val poll: Interaction.Poll

            data class Answering(override val poll: Interaction.Poll, val isCollapsed: Boolean = false) : HasInteraction

            /**
             * selectedIndex is the option the user pressed, shown as selected while the answer is
             * still in flight.
             */
            data class Sending(override val poll: Interaction.Poll, val isCollapsed: Boolean = false, val selectedIndex: Int) : HasInteraction

            /**
             * selectedIndex stays null when a Launched poll already arrives with a selected
             * option, and is set after a successful send.
             */
            data class Sent(
                override val poll: Interaction.Poll,
                val isCollapsed: Boolean = false,
                val selectedIndex: Int? = null,
            ) : HasInteraction

            data class Tally(override val poll: Interaction.Poll, val isCollapsed: Boolean = false) : HasInteraction
        }

        /**
         * Only Tally sets isTally and total, taken from poll.total. Only Answering and Tally
         * pass isCollapsed through, and NoInteraction yields a default PollUiState.
         */
        fun toPollUiState(): PollUiState {
            return when (this) {
                is NoInteraction -> PollUiState()
                is HasInteraction.Answering -> PollUiState(
                    id = poll.id,
                    isVisible = true,
                    prompt = poll.prompt,
                    options = poll.options.toPollOptionUiStates(),
                    isCollapsed = isCollapsed,
                )

                is HasInteraction.Sending -> PollUiState(
                    id = poll.id,
                    isVisible = true,
                    prompt = poll.prompt,
                    options = poll.options.toPollOptionUiStates(selectedIndex),
                )

                is HasInteraction.Sent -> PollUiState(
                    id = poll.id,
                    isVisible = true,
                    prompt = poll.prompt,
                    options = poll.options.toPollOptionUiStates(),
                )

                is HasInteraction.Tally -> PollUiState(
                    id = poll.id,
                    isVisible = true,
                    isTally = true,
                    prompt = poll.prompt,
                    options = poll.options.toPollOptionUiStates(),
                    total = poll.total,
                    isCollapsed = isCollapsed,
                )
            }
        }

        private fun List<Interaction.Poll.PollOption>.toPollOptionUiStates(
            pressedIndex: Int? = null,
        ): List<PollOptionUiState> {
            return mapIndexed { index, option ->
                PollOptionUiState(
                    text = option.text,
                    isSelected = when {
                        // A pressed index overrides the poll's own flags. With pressedIndex 2,
                        // only the third option shows as selected, even if option 0 has isSelected
                        // true.
                        pressedIndex != null -> pressedIndex == index
                        else -> option.isSelected
                    },
                    tally = option.tally,
                )
            }
        }
    }

    /**
     * Holds the single pending auto-collapse timer, so that restarting it cancels the previous one
     * instead of stacking timers.
     */
    private var collapseJob: Job? = null

    private val state = MutableStateFlow<State>(State.NoInteraction)

    /**
     * With no replay and no buffer, emit suspends until active collectors take the action, and the
     * action is lost when nobody is collecting.
     */
    private val _actions = MutableSharedFlow<Action>()
    val actions: SharedFlow<Action> get() = _actions

    /**
     * Eager sharing keeps uiState mapped from the first state onward, starting from a default
     * PollUiState.
     */
    val uiState: StateFlow<PollUiState> = state.map { it.toPollUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, PollUiState())

    init {
        // The collection lives as long as viewModelScope, so poll events keep replacing the state
        // until the ViewModel is cleared.
        viewModelScope.launch {
            observePollUseCase().collect {
                when (it) {
                    is PollEvent.Poll -> handle(it)
                    is PollEvent.Reset -> handle(it)
                }
            }
        }
    }

    private fun handle(event: PollEvent.Poll) {
        when (event) {
            is PollEvent.Poll.Launched -> {
                // A launched poll that already has a selected option goes straight to Sent, so the
                // user cannot answer it a second time.
                val isAnswered = isAnswered(event.poll)
                if (!isAnswered) {
                    state.value = State.HasInteraction.Answering(event.poll)
                } else {
                    state.value = State.HasInteraction.Sent(event.poll)
                }
            }

            is PollEvent.Poll.Ended -> {
                // Plain assignment replaces whatever the user was doing, even a Sending state, and
                // the collapse timer restarts for the new tally.
                state.value = State.HasInteraction.Tally(event.poll)
                startAutoCollapse()
            }
        }
    }

    private fun handle(event: PollEvent.Reset) {
        // A reset that carries a launched poll is replayed like a new Poll event. Without one,
        // the poll is cleared and HidePoll is emitted.
        event.launchedPoll?.let {
            handle(it)
        } ?: clearPoll()
    }

    private fun isAnswered(poll: Interaction.Poll): Boolean {
        return poll.options.any { option -> option.isSelected }
    }

    private suspend fun sendPollAnswer(
        state: State.HasInteraction.Answering,
        index: Int,
    ) {
        // index must be within the poll's options, otherwise the lookup throws.
        val interactionId = state.poll.id
        val selectedOption = state.poll.options[index].text
        // AlreadyAnswered and Failed clear the poll and emit HidePoll, and any other result
        // besides Success changes nothing.
        when (sendPollInteractionUseCase(interactionId, selectedOption)) {
            is SendPollInteractionUseCase.Result.Success -> {
                // The update runs atomically, and only a Sending state turns into Sent. If a poll
                // event replaced the state in the meantime, for example with a Tally, the late
                // success is ignored.
                this.state.update { it ->
                    when (it) {
                        is State.NoInteraction -> it
                        is State.HasInteraction.Answering -> it
                        is State.HasInteraction.Sending -> {
                            // The updated poll is built from the Answering snapshot passed in.
                            // Answering index 1 of three options gives the selection flags false,
                            // true, false.
                            val updatedPoll = state.poll.copy(
                                options = state.poll.options.mapIndexed { i, option ->
                                    option.copy(isSelected = i == index)
                                },
                            )
                            State.HasInteraction.Sent(updatedPoll, selectedIndex = index)
                        }

                        is State.HasInteraction.Sent -> it
                        is State.HasInteraction.Tally -> it
                    }
                }
            }

            is SendPollInteractionUseCase.Result.AlreadyAnswered, is SendPollInteractionUseCase.Result.Failed -> clearPoll()
            else -> Unit
        }
    }

    private fun startAutoCollapse() {
        collapseJob?.cancel()
        collapseJob = viewModelScope.launch {
            // After ten seconds the loop retries until it collapses a Tally or finds any other
            // state, which ends the job without change.
            delay(COLLAPSE_DELAY_TIME_MILLIS)
            while (true) {
                val s = state.value
                when (s) {
                    is State.NoInteraction -> break
                    is State.HasInteraction.Answering -> break
                    is State.HasInteraction.Sending -> break
                    is State.HasInteraction.Sent -> break
                    is State.HasInteraction.Tally -> {
                        val newState = s.copy(isCollapsed = true)
                        // compareAndSet compares by data-class equality and fails if the state
                        // changed after it was read. In that case the loop reads the state again.
                        val isCollapseSucceeded = state.compareAndSet(s, newState)
                        if (isCollapseSucceeded) {
                            // Non-permanent polls are dismissed shortly after collapsing.
                            if (!isPermanent) {
                                val lastState = state.value
                                // Confirms the state is still a tally before waiting out
                                // DISMISS_DELAY_TIME_MILLIS and asking the view to hide the poll.
                                if (lastState is State.HasInteraction.Tally) {
                                    delay(DISMISS_DELAY_TIME_MILLIS)
                                    if (state.value is State.HasInteraction.Tally) resetStates()
                                }
                            }
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Collapses only Answering and Tally. The other states return unchanged, and a lost race is
     * retried on the fresh state.
     */
    fun onCollapsedRequested() {
        while (true) {
            val s = state.value
            when (s) {
                is State.NoInteraction -> break
                is State.HasInteraction.Answering -> {
                    val newState = s.copy(isCollapsed = true)
                    val isCompareAndSetSucceeded = state.compareAndSet(s, newState)
                    if (isCompareAndSetSucceeded) return
                }

                is State.HasInteraction.Sending -> break
                is State.HasInteraction.Sent -> break
                is State.HasInteraction.Tally -> {
                    val newState = s.copy(isCollapsed = true)
                    val isCompareAndSetSucceeded = state.compareAndSet(s, newState)
                    if (isCompareAndSetSucceeded) return
                }
            }
        }
    }

    fun onExpandRequested() {
        while (true) {
            val s = state.value
            when (s) {
                is State.NoInteraction -> break
                is State.HasInteraction.Answering -> {
                    val newState = s.copy(isCollapsed = false)
                    val isCompareAndSetSucceeded = state.compareAndSet(s, newState)
                    if (isCompareAndSetSucceeded) return
                }

                is State.HasInteraction.Sending -> break
                is State.HasInteraction.Sent -> break
                is State.HasInteraction.Tally -> {
                    // Expanding a tally restarts the ten-second timer so that it collapses again
                    // later. Each retry cancels the previous timer, so at most one stays pending.
                    startAutoCollapse()
                    val newState = s.copy(isCollapsed = false)
                    val isCompareAndSetSucceeded = state.compareAndSet(s, newState)
                    if (isCompareAndSetSucceeded) return
                }
            }
        }
    }

    /**
     * index must be a valid option position, since both the send and the PollAnswered action read
     * options[index].
     */
    fun onPollOptionClicked(index: Int) {
        while (true) {
            when (val s = state.value) {
                is State.NoInteraction -> break
                is State.HasInteraction.Answering -> {
                    // Sending shows the pressed option as selected at once and forces the widget
                    // expanded.
                    val newState = State.HasInteraction.Sending(s.poll, isCollapsed = false, selectedIndex = index)
                    val isCompareAndSetSucceeded = state.compareAndSet(s, newState)
                    if (isCompareAndSetSucceeded) {
                        // PollAnswered is emitted after sendPollAnswer returns, whatever the result,
                        // because it follows the call unconditionally.
                        viewModelScope.launch {
                            sendPollAnswer(s, index)
                            _actions.emit(Action.PollAnswered(interactionId = s.poll.id, selectedOption = s.poll.options[index].text))
                        }
                        return
                    }
                }

                is State.HasInteraction.Sending -> break
                is State.HasInteraction.Sent -> break
                is State.HasInteraction.Tally -> break
            }
        }
    }

    fun onPromptClicked() {
        while (true) {
            when (val s = state.value) {
                is State.NoInteraction -> break
                is State.HasInteraction.Answering -> {
                    // A prompt click flips the collapse flag, so two clicks return the widget to
                    // its starting layout.
                    val newState = s.copy(isCollapsed = !s.isCollapsed)
                    val isCompareAndSetSucceeded = state.compareAndSet(s, newState)
                    if (isCompareAndSetSucceeded) return
                }

                is State.HasInteraction.Sending -> break
                is State.HasInteraction.Sent -> break
                is State.HasInteraction.Tally -> {
                    // Touching a tally's prompt restarts its auto-collapse countdown before
                    // toggling.
                    startAutoCollapse()
                    val newState = s.copy(isCollapsed = !s.isCollapsed)
                    val isCompareAndSetSucceeded = state.compareAndSet(s, newState)
                    if (isCompareAndSetSucceeded) return
                }
            }
        }
    }

    /**
     * Leaves state unchanged and only emits HidePoll from a coroutine, so callers never suspend.
     */
    fun resetStates() {
        viewModelScope.launch {
            _actions.emit(Action.HidePoll)
        }
    }

    /** Drops the poll (NoInteraction), then hides it with resetStates. */
    private fun clearPoll() {
        state.value = State.NoInteraction
        resetStates()
    }

    /**
     * These are one-off signals for the view, delivered through actions rather than through
     * uiState.
     */
    interface Action {
        data class PollAnswered(
            val interactionId: String,
            val selectedOption: String,
        ) : Action

        object HidePoll : Action
    }

    companion object {
        /**
         * Delay in milliseconds before an ended poll's tally collapses by itself.
         */
        const val COLLAPSE_DELAY_TIME_MILLIS = 10_000L

        /**
         * Delay in milliseconds between the collapse and the HidePoll action for non-permanent
         * polls.
         */
        const val DISMISS_DELAY_TIME_MILLIS = 1_000L
    }
}
