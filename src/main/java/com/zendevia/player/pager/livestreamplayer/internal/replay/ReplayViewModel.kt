/*
 * Drives the replay page by turning UI lifecycle and visibility events into one-shot Actions,
 * which the page collects from actionFlow. OnUiLoaded must come first: it queues shopping setup,
 * hydration and Prepare, then starts loading the repository's chat and actions. Play and Pause for
 * visibility changes or resume are sent only after that. Playback positions reported by the page
 * go to the repository, whose replay events come back here and become product sold-out toggles.
 * The DI scope binds that same repository as both the chat source and the highlight source.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.Livestream
import com.zendevia.common.product.Product
import com.zendevia.di.android.viewModel
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.logger.Logger
import com.zendevia.player.common.Playable
import com.zendevia.player.pager.livestreamplayer.LivestreamFragment
import com.zendevia.player.pager.livestreamplayer.get
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightedProductsSource
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import com.zendevia.player.pager.livestreamplayer.internal.replay.analytics.ReplayEvent as ReplayAnalyticsEvent

/** The replay page's scope: the replay's chat and highlights (from the livestream's scope) and its view model. */
internal val ReplayFragment.livestreamReplayScope: DiScope
    get() = DefaultDiScope().apply {
        // Both bindings resolve to the single LivestreamReplayActionsRepository from the parent
        // scope, so the chat widgets and the highlight widgets read the same loaded data and the
        // same position.
        module {
            singleProvide(ChatMessagesRepository::class.java) { get<LivestreamReplayActionsRepository>() }
            singleProvide(HighlightedProductsSource::class.java) { get<LivestreamReplayActionsRepository>() }
            // The livestream as its page's mode has it: a status event's replay, else the feed's.
            viewModel { ReplayViewModel((parentFragment as LivestreamFragment).viewModel.livestreamModeFlow.value.livestream, get(), get()) }
        }
    }

/**
 * Plays the recording (from its skip point, while the page is visible) and keeps its chat, pinned message and
 * actions in step with the position; shopping opens from the bag or a highlighted product.
 */
internal class ReplayViewModel(
    private val livestream: Livestream,
    private val replay: LivestreamReplayActionsRepository,
    private val logger: Logger,
) : ViewModel() {
    sealed interface Action {
        data class Prepare(val playable: Playable, val playWhenReady: Boolean, val skipsTo: Double?) : Action
        object Play : Action
        data class PlayWithSkipsTo(val skipsTo: Double) : Action
        data class PrepareShopping(val products: List<Product>) : Action
        object RequestHydration : Action
        object OpenShopping : Action
        data class OpenProduct(val product: Product) : Action
        data class ToggleProductSoldOut(val productInternalId: String, val isSoldOut: Boolean) : Action
        object Pause : Action
        object Reset : Action
    }

    sealed interface UiEvent {
        object OnUiLoaded : UiEvent
        data class OnUiResumed(val isVisible: Boolean, val wasPlayingBeforeOnPause: Boolean = true) : UiEvent
        object OnUiStopped : UiEvent
        object OnUiPaused : UiEvent
        data class OnUiVisibilityChanged(val isVisible: Boolean) : UiEvent
        data class OnProceedReplayEventPosition(val position: Long) : UiEvent
        data class OnResetToReplayEventPosition(val position: Long) : UiEvent
        data class OnShoppingEvent(val event: ShoppingEvent, val livestream: Livestream) : UiEvent
        object OnShoppingOpened : UiEvent
        object OnShoppingClosed : UiEvent
        object OnShoppingBagClicked : UiEvent
        data class OnHighlightProductClicked(val product: Product) : UiEvent
    }

    private val _actionFlow = SingleEventFlow<Action>()
    val actionFlow: SharedFlow<Action> = _actionFlow
    /**
     * Set once Prepare has been emitted; before that, visibility and resume events emit nothing,
     * since there is no prepared player to start.
     */
    private var isPrepared = false
    /**
     * Remembered so that Prepare, emitted later on load, starts playing only if the page was
     * already visible.
     */
    private var isVisible = false

    init {
        replay.replayEventFlow.onEach { event ->
            val actions = when (event) {
                is ReplayEvent.NewEvent -> listOf(event.data)
                is ReplayEvent.ResetEvent -> event.previousData
            }
            // A reset replays the whole history before the position, and toMap keeps the last pair
            // per id. For example, [Disable(p1), Enable(p1), Disable(p2)] gives p1 to false and p2
            // to true, so two toggles are emitted.
            actions.mapNotNull { it.toSoldOut() }.toMap().forEach { (id, soldOut) -> _actionFlow.tryEmit(Action.ToggleProductSoldOut(id, soldOut)) }
        }.launchIn(viewModelScope)
    }

    /**
     * Only enable and disable actions change sold-out state; every other action maps to null and
     * is dropped.
     */
    private fun LivestreamReplayAction.toSoldOut(): Pair<String, Boolean>? = when (this) {
        is LivestreamReplayAction.DisableEntity -> entity.id to true
        is LivestreamReplayAction.EnableEntity -> entity.id to false
        else -> null
    }

    fun onEvent(event: UiEvent) {
        when (event) {
            UiEvent.OnUiLoaded -> {
                _actionFlow.tryEmit(Action.PrepareShopping(livestream.products))
                _actionFlow.tryEmit(Action.RequestHydration)
                // skipsTo is null when the livestream has no replay or no skip point, and Prepare
                // then carries null.
                _actionFlow.tryEmit(Action.Prepare(livestream.toPlayable(), isVisible, livestream.replay?.skipsTo))
                // Set before the load below finishes, so Play and Pause can reach the player while
                // the chat and actions are still loading.
                isPrepared = true
                // A failed load is only logged; the video still plays, with an empty chat and no
                // actions.
                viewModelScope.launch { if (!replay.load()) logger.w("${livestream.id} - Replay chat and actions could not be loaded") }
            }
            is UiEvent.OnUiVisibilityChanged -> {
                isVisible = event.isVisible
                // Before preparation only the flag changes; the Prepare emitted on load picks it
                // up as playWhenReady.
                if (isPrepared) _actionFlow.tryEmit(if (event.isVisible) Action.Play else Action.Pause)
            }
            is UiEvent.OnUiResumed -> if (isPrepared && event.isVisible && event.wasPlayingBeforeOnPause) _actionFlow.tryEmit(Action.Play)
            // Pause is emitted even before preparation.
            UiEvent.OnUiPaused -> _actionFlow.tryEmit(Action.Pause)
            is UiEvent.OnProceedReplayEventPosition -> replay.proceedTo(event.position)
            is UiEvent.OnResetToReplayEventPosition -> replay.resetTo(event.position)
            UiEvent.OnShoppingBagClicked -> _actionFlow.tryEmit(Action.OpenShopping)
            is UiEvent.OnHighlightProductClicked -> _actionFlow.tryEmit(Action.OpenProduct(event.product))
            // These events are accepted on the replay page but change nothing.
            UiEvent.OnUiStopped, UiEvent.OnShoppingOpened, UiEvent.OnShoppingClosed, is UiEvent.OnShoppingEvent -> Unit
        }
    }

    /**
     * Analytics events are only logged, at verbose level, by their class name.
     */
    fun onReplayEvent(event: ReplayAnalyticsEvent) = logger.v("${livestream.id} - Replay event ${event.javaClass.simpleName}")
}
