package com.zendevia.player.common

import androidx.lifecycle.ViewModel
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * One per player pager, shared by its pages through the pager's DI scope. The pages send their
 * [UiEvent]s here; the pages get [Action]s (play, pause, subtitles) and the pager host gets
 * [PagerAction]s (close, scroll, menu, swipe lock).
 */
class PlayerSharedViewModel(private val feedElementRepository: BasicFeedElementRepository) : ViewModel() {

    /** What every page is told to do; each page applies it to itself (or not, when not visible). */
    interface Action {
        object ResumePlayer : Action
        object PausePlayer : Action
        object ResumePlayerOnPIP : Action
        object StartPlayer : Action
        object EnterViewPort : Action
        data class SubtitleOpen(val language: String) : Action
        data class SubtitleClose(val feedElementId: String) : Action
        object OnHandleLifecycleManuallyBreak : Action
    }

    interface UiEvent {
        data class OnCloseClicked(val feedElement: FeedElement) : UiEvent
        data class OnMoreClicked(val feedElement: FeedElement) : UiEvent
        data class OnNextClicked(val feedElement: FeedElement) : UiEvent
        data class OnPrevClicked(val feedElement: FeedElement) : UiEvent
        data class OnSubtitleClicked(val feedElement: FeedElement) : UiEvent
        object OnFullScreenClicked : UiEvent
        object OnVideoEnded : UiEvent
        object OnShoppingOpened : UiEvent
        object OnShoppingClosed : UiEvent
        object OnSwipeLockRequired : UiEvent
        object OnSwipeUnLockRequired : UiEvent
    }

    /** What the pager host does. */
    sealed interface PagerAction {
        object Close : PagerAction
        object ScrollToNext : PagerAction
        object ScrollToPrevious : PagerAction
        data class ShowMoreMenu(val feedElement: FeedElement, val subtitleLanguages: List<String>, val currentLanguage: String?) : PagerAction
        data class SwipeLock(val locked: Boolean) : PagerAction
    }

    /** Where the visible element sits in the pager, for the previous/next arrows. */
    data class FeedElementState(val properties: Properties, val isFirst: Boolean, val isLast: Boolean) {
        data class Properties(val elementId: String, val livestreamId: String?)
    }

    private val _actionFlow = MutableSharedFlow<Action>(extraBufferCapacity = 16)
    val actionFlow: SharedFlow<Action> = _actionFlow

    private val _pagerActionFlow = MutableSharedFlow<PagerAction>(extraBufferCapacity = 16)
    val pagerActionFlow: SharedFlow<PagerAction> = _pagerActionFlow

    private val _visibleElementId = MutableStateFlow<String?>(null)
    val visibleElementId: StateFlow<String?> = _visibleElementId

    private val _lastFeedItemFlow = MutableStateFlow<FeedElementState?>(null)
    val lastFeedItemFlow = _lastFeedItemFlow.filterNotNull()

    /** A video loops while it is the one shown, unless the pager moves on by itself. */
    var repeatMode: RepeatMode = RepeatMode.ONE

    /** The subtitle language chosen in the more menu; null when subtitles are off. */
    var subtitleLanguage: String? = null
        private set

    var isShoppingOpen = false
        private set

    fun onVisibleElementChanged(elementId: String) {
        _visibleElementId.value = elementId
        onUpdateFeedElementState()
    }

    fun onUpdateFeedElementState() {
        val current = feedElementRepository.currentElement ?: return
        _lastFeedItemFlow.value = FeedElementState(
            FeedElementState.Properties(current.elementId, (current as? Livestream)?.id),
            isFirst = feedElementRepository.currentElementIndex == 0,
            isLast = feedElementRepository.lastFeedElement?.elementId == current.elementId,
        )
    }

    fun dispatch(action: Action) {
        _actionFlow.tryEmit(action)
    }

    fun onSubtitleLanguageSelected(language: String?) {
        subtitleLanguage = language
        dispatch(if (language == null) Action.SubtitleClose(_visibleElementId.value.orEmpty()) else Action.SubtitleOpen(language))
    }

    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OnCloseClicked -> _pagerActionFlow.tryEmit(PagerAction.Close)
            is UiEvent.OnNextClicked, UiEvent.OnVideoEnded -> _pagerActionFlow.tryEmit(PagerAction.ScrollToNext)
            is UiEvent.OnPrevClicked -> _pagerActionFlow.tryEmit(PagerAction.ScrollToPrevious)
            is UiEvent.OnMoreClicked -> _pagerActionFlow.tryEmit(
                PagerAction.ShowMoreMenu(event.feedElement, event.feedElement.subtitleLanguages(), subtitleLanguage),
            )
            // The toggle switches between off and the first language the element has.
            is UiEvent.OnSubtitleClicked ->
                onSubtitleLanguageSelected(if (subtitleLanguage == null) event.feedElement.subtitleLanguages().firstOrNull() else null)
            UiEvent.OnShoppingOpened -> isShoppingOpen = true
            UiEvent.OnShoppingClosed -> isShoppingOpen = false
            UiEvent.OnSwipeLockRequired -> _pagerActionFlow.tryEmit(PagerAction.SwipeLock(true))
            UiEvent.OnSwipeUnLockRequired -> _pagerActionFlow.tryEmit(PagerAction.SwipeLock(false))
        }
    }

    private fun FeedElement.subtitleLanguages(): List<String> = when (this) {
        is com.zendevia.common.feed.Video -> videoSubtitles.map { it.language }
        is Livestream -> videoSubtitles.map { it.language }
        else -> emptyList()
    }
}
