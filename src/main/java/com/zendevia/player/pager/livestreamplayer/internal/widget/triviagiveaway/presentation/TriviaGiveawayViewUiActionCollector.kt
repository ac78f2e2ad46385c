/*
 * Maps each UI action from the giveaway view model onto the view or onto caller callbacks.
 * Keyboard and email-field actions act directly on the view, while mini visibility, answered and
 * terms actions go to the injected lambdas. An input timeout schedules a delayed check on the
 * lifecycle owner's scope that may minimize the giveaway.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private class TriviaGiveawayViewUiActionCollector(
    private val view: TriviaGiveawayView,
    private val onGiveawayMiniVisible: (Boolean) -> Unit,
    private val lifecycleOwner: LifecycleOwner,
    private val onGiveawayAnswered: () -> Unit,
    private val onGiveawayTermsAndConditionsOpen: (String) -> Unit,
) : FlowCollector<TriviaGiveawayUiAction> {

    override suspend fun emit(value: TriviaGiveawayUiAction) {
        when (value) {
            TriviaGiveawayUiAction.ClearEmail -> view.binding.email.text.clear()
            TriviaGiveawayUiAction.ShowGiveawayMini -> onGiveawayMiniVisible.invoke(true)
            TriviaGiveawayUiAction.HideGiveawayMini -> onGiveawayMiniVisible.invoke(false)
            TriviaGiveawayUiAction.HideKeyboard -> view.hideKeyboard(view)
            TriviaGiveawayUiAction.ShowKeyboard -> view.showKeyboard(view)
            TriviaGiveawayUiAction.InputTimeout -> {
                // The previous job is cancelled first, so repeated timeouts restart the wait
                // instead of stacking several pending checks, and only the latest one can
                // minimize.
                view.hideModelJob?.cancel()
                // Minimize the giveaway if the email field is still empty after the timeout
                view.hideModelJob = lifecycleOwner.lifecycleScope.launch {
                    delay(view.moduleShowTimeOut)
                    // The visibility test keeps a hidden email field, such as during another step,
                    // from triggering minimize just because it is empty.
                    if (view.binding.email.visibility == View.VISIBLE && view.binding.email.text.isEmpty()) {
                        view.viewModel.onMinimizeGiveawayClicked()
                    }
                }
            }

            is TriviaGiveawayUiAction.NotifyGiveawayAnswered -> onGiveawayAnswered.invoke()
            is TriviaGiveawayUiAction.OpenTermsAndConditions -> {
                // A null url is dropped here, so the terms callback only ever receives a non-null
                // string.
                value.url?.let { onGiveawayTermsAndConditionsOpen.invoke(it) }
            }

            else -> {}
        }
    }
}
