package com.zendevia.player.pager.livestreamplayer.internal.trailer

import androidx.lifecycle.ViewModel
import com.zendevia.di.android.viewModel
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.SharedFlow

/** The trailer page's scope: its view model. */
internal fun getLivestreamTrailerScope(): DiScope = DefaultDiScope().apply { module { viewModel { TrailerViewModel() } } }

/** Plays the trailer while its page is the visible one (and was playing before a pause). */
internal class TrailerViewModel : ViewModel() {
    sealed interface Action {
        object InitializeVideo : Action
        object PauseVideo : Action
        object PlayVideo : Action
    }

    private val _actionFlow = SingleEventFlow<Action>()
    val actionFlow: SharedFlow<Action> = _actionFlow

    fun onViewCreated() {
        _actionFlow.tryEmit(Action.InitializeVideo)
    }

    fun onVisibilityChanged(visible: Boolean) {
        _actionFlow.tryEmit(if (visible) Action.PlayVideo else Action.PauseVideo)
    }

    fun onResumed(isVisible: Boolean, wasPlaying: Boolean = true) {
        if (isVisible && wasPlaying) _actionFlow.tryEmit(Action.PlayVideo)
    }
}
