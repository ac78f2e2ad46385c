/*
 * Builds the live page's dependency scope and the view model that drives the page. The view model
 * keeps what is shown in a LiveUiState state flow and sends one-off LiveUiAction values to the
 * page. Playback is recomputed from two inputs: the started state set by onStart and onStopped,
 * and whether the pager's visible element is this livestream. onViewCreated must be called to
 * start listening for visibility and sold-out changes; the other methods log, update the state or
 * pass clicks on to PlayerSharedViewModel.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.Livestream
import com.zendevia.common.product.Product
import com.zendevia.di.android.viewModel
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.provide
import com.zendevia.error.FwErrorReporter
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.logger.LogcatLogger
import com.zendevia.logger.Logger
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.player.pager.livestreamplayer.get
import com.zendevia.player.pager.livestreamplayer.internal.channel.LivestreamEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.live.util.UrlValidator
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightedProductsSource
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Resolves T from the scope by delegating to provide, so calls such as get<Logger>() can name the
 * type inline.
 */
internal inline fun <reified T> ScopeComponent.get(): T = provide()

/** The live page's scope: its log, URL check, error report, highlights (from the channel), polls and questions, view model. */
internal fun getLivestreamLiveScope(): DiScope = DefaultDiScope().apply {
    module {
        singleProvide(Logger::class.java) { LogcatLogger() }
        singleProvide(UrlValidator::class.java) { UrlValidator(HttpClient(get())) }
        singleProvide(FwErrorReporter::class.java) { FwErrorReporter { error -> get<Logger>().e("Livestream error: ${error.javaClass.simpleName}") } }
        // Highlights are served by the scope's LivestreamEventsRepository, so they come from the
        // channel events.
        singleProvide(HighlightedProductsSource::class.java) { get<LivestreamEventsRepository>() }
        singleProvide(InteractionsApi::class.java) { InteractionsApi(get(), get<Livestream>().id) }
        // The four constructor arguments are resolved by type in order: livestream, shared view
        // model, events repository and logger.
        viewModel { LiveViewModel(get(), get(), get(), get()) }
    }
}

/** What the live page shows. */
internal data class LiveUiState(
    val isEnterBtnVisible: Boolean = false,
    val isTitleVisible: Boolean = true,
    val isHeartVisible: Boolean = true,
    val isChatInputVisible: Boolean = true,
    val isChatMessagesVisible: Boolean = true,
    val isPinnedMessageVisible: Boolean = true,
    val isUpdateNameVisible: Boolean = true,
    val isHighlightedProductsVisible: Boolean = true,
    val isPollVisible: Boolean = false,
    val isQuestionVisible: Boolean = false,
    val isShoppingBagVisible: Boolean = false,
    val isBottomButtonsVisible: Boolean = true,
    val isSwipeAllowed: Boolean = true,
    val isLiveCaptionVisible: Boolean = false,
    val keepScreenOn: Boolean = false,
)

/**
 * Plays the live stream while its page is the visible one (stopping it otherwise or when stopped), keeps the
 * screen on while live, sends hearts, marks products sold out as the channel says, and hands the page's
 * buttons on to the pager and the shopping overlay.
 */
internal class LiveViewModel(
    private val livestream: Livestream,
    private val playerSharedViewModel: PlayerSharedViewModel,
    private val events: LivestreamEventsRepository,
    private val logger: Logger,
) : ViewModel() {
    /**
     * The shopping bag starts visible only when the livestream has products at creation, and
     * nothing here changes that flag later.
     */
    private val _uiState = MutableStateFlow(LiveUiState(isShoppingBagVisible = livestream.products.isNotEmpty()))
    val uiState: StateFlow<LiveUiState> = _uiState.asStateFlow()
    private val _uiAction = SingleEventFlow<LiveUiAction>()
    val uiAction: SharedFlow<LiveUiAction> = _uiAction
    private val _activeStreamers = MutableStateFlow<List<String>>(emptyList())
    val activeStreamers: StateFlow<List<String>> = _activeStreamers.asStateFlow()
    /**
     * isStarted mirrors onStart and onStopped; isPlaying remembers the last start or stop sent, so
     * updatePlayback emits only on a change.
     */
    private var isStarted = false
    private var isPlaying = false
    private var soldOutJob: Job? = null
    private var visibleElementJob: Job? = null

    /**
     * Cancels any earlier collectors before starting new ones, so a second call for a recreated
     * view does not collect twice. Shopping is prepared before hydration is requested.
     */
    fun onViewCreated() {
        _uiAction.tryEmit(LiveUiAction.PrepareShopping(livestream.products))
        _uiAction.tryEmit(LiveUiAction.RequestShoppingHydration)
        soldOutJob?.cancel()
        // Each event becomes id and sold-out pairs, with one toggle action per pair. Reset([a, b])
        // marks a and b as sold out, and Enabled(c) marks c as available. A reset sends no false
        // toggles for the ids it leaves out.
        soldOutJob = events.soldOutProductEvents.onEach { event ->
            val changes = when (event) {
                is SoldOutProductEvent.Reset -> event.disabledProducts.map { it.id to true }
                is SoldOutProductEvent.SingleProduct.Disabled -> listOf(event.product.id to true)
                is SoldOutProductEvent.SingleProduct.Enabled -> listOf(event.product.id to false)
            }
            changes.forEach { (id, soldOut) -> _uiAction.tryEmit(LiveUiAction.ToggleProductSoldOut(id, soldOut)) }
        }.launchIn(viewModelScope)
        visibleElementJob?.cancel()
        visibleElementJob = playerSharedViewModel.visibleElementId.onEach { updatePlayback() }.launchIn(viewModelScope)
    }

    fun onStart() {
        isStarted = true
        updatePlayback()
    }

    fun onStopped() {
        isStarted = false
        updatePlayback()
    }

    private fun updatePlayback() {
        // Plays only while started and visible. After onStart, with the visible id equal to
        // elementId, play is true; after onStopped, or once another element is shown, it is false.
        val play = isStarted && playerSharedViewModel.visibleElementId.value == livestream.elementId
        // Skips repeats, so the same visible id emitted twice does not restart the player;
        // keepScreenOn follows the decision.
        if (play == isPlaying) return
        isPlaying = play
        _uiState.update { it.copy(keepScreenOn = play) }
        _uiAction.tryEmit(if (play) LiveUiAction.StartLivestreamPlayer(livestream, startMuted = false) else LiveUiAction.StopLivestreamPlayer)
    }

    fun onLivestreamStarted() {
        _uiState.update { it.copy(isEnterBtnVisible = false) }
        logger.i("${livestream.id} - Livestream started")
    }

    fun onLivestreamStartFailed(result: LivestreamJoinChannelResult) {
        // A failed start shows the enter button, and a successful start hides it.
        _uiState.update { it.copy(isEnterBtnVisible = true) }
        logger.w("${livestream.id} - Livestream start failed: $result")
    }

    /**
     * Marks the stream as playing and starts the player without checking isStarted or visibility
     * and without setting keepScreenOn. A later updatePlayback that also decides to play then sees
     * no change and emits nothing.
     */
    fun onEnterLivestreamClicked() {
        isPlaying = true
        _uiAction.tryEmit(LiveUiAction.StartLivestreamPlayer(livestream, startMuted = false))
    }

    /**
     * The bottom buttons are hidden while the chat input has focus.
     */
    fun onChatInputFocusChanged(hasFocus: Boolean) = _uiState.update { it.copy(isBottomButtonsVisible = !hasFocus) }

    fun onChatMessageSent() = logger.v("${livestream.id} - Chat message sent")

    /**
     * Showing a poll or a question hides the highlighted products, and hiding it shows them again;
     * each call sets the flag without checking the other.
     */
    fun onPollVisibilityChanged(isVisible: Boolean) = _uiState.update { it.copy(isPollVisible = isVisible, isHighlightedProductsVisible = !isVisible) }

    fun onQuestionVisibilityChanged(isVisible: Boolean) = _uiState.update { it.copy(isQuestionVisible = isVisible, isHighlightedProductsVisible = !isVisible) }

    fun onHeartSent() {
        // The heart's result is ignored, and the launch is cancelled along with the view model.
        viewModelScope.launch { events.sendHeart() }
    }

    fun onHighlightedProductClicked(product: Product) = _uiAction.tryEmit(LiveUiAction.ShowShoppingProductDetails(product))

    fun onShoppingBagClicked() = _uiAction.tryEmit(LiveUiAction.ShowShoppingOverlay)

    fun onShoppingEvent(event: ShoppingEvent, livestream: Livestream) = logger.v("${livestream.id} - Shopping event ${event.javaClass.simpleName}")

    /**
     * This and the methods below only pass the event on to the shared view model, most of them
     * tagged with this livestream.
     */
    fun onShoppingOpened() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)

    fun onShoppingClosed() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)

    fun onMoreClicked() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(livestream))

    fun onCloseClicked() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(livestream))

    fun onNextClicked() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(livestream))

    fun onPreviousClicked() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(livestream))
}
