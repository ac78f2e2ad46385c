/*
 * Applies each emitted UI state to the view. It copies flags onto view fields, shows or hides the
 * root, and then runs exactly one setup routine for the current step, handing it the onLaunched
 * callback.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

private class TriviaGiveawayViewUiStateCollector(
    private val view: TriviaGiveawayView,
    private val onVisibilityChanged: (Boolean) -> Unit,
    private val onLaunched: (Boolean) -> Unit,
) : FlowCollector<TriviaGiveawayUiState> {

    override suspend fun emit(value: TriviaGiveawayUiState) {
        // The comparison runs before the assignment below, so the callback fires only when
        // visibility actually changes.
        if (view.isVisible != value.isVisible) onVisibilityChanged.invoke(value.isVisible)
        view.isVisible = value.isVisible
        view.isActive = value.isActive
        view.isSend = value.isSending || value.isSent
        view.isEntered = value.isEntered || value.isWined
        view.isKeyboardOpen = value.isKeyboardOpen
        view.binding.root.visibility = if (value.isVisible) View.VISIBLE else View.GONE
        // Branch order sets precedence when several flags are true, and a state with none of them
        // falls back to setupHidden.
        when {
            value.isAnsweringQuestion -> view.setupAnswerQuestion(value, onLaunched)
            value.isAnsweringEmail -> view.setupAnswerEmail(value, onLaunched)
            value.isEntered -> view.setupEntered(value, onLaunched)
            value.isEnteredClose -> view.setupEnteredClose(onLaunched)
            value.isRevealedAnswer -> view.setupRevealedAnswer(value, onLaunched)
            value.isWined -> view.setupWined(value, onLaunched)
            else -> view.setupHidden(onLaunched)
        }
    }
}
