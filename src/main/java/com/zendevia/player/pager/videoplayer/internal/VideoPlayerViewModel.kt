package com.zendevia.player.pager.videoplayer.internal

import androidx.lifecycle.ViewModel
import com.zendevia.common.feed.Video
import com.zendevia.player.common.Playable
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The playback rules of one video page: it prepares the video once the view exists, plays it while
 * the page is the visible one, and pauses it while the shopping overlay or a question being answered
 * covers it, or when the page is left (which also rewinds it).
 */
class VideoPlayerViewModel(
    private val video: Video,
    val isStoryBlockAutoPause: Boolean = false,
    val isFullScreen: Boolean = true,
) : ViewModel() {
    sealed interface Action {
        data class Prepare(val playable: Playable, val playWhenReady: Boolean) : Action
        object Start : Action
        object Pause : Action
        object Resume : Action
        data class SeekTo(val position: Long) : Action
        data class ReportVisibilityToCta(val isVisible: Boolean) : Action
    }

    private val _actionsFlow = MutableSharedFlow<Action>(replay = 0, extraBufferCapacity = 16)
    val actionsFlow: SharedFlow<Action> = _actionsFlow

    /** Set by the page before it pauses: whether the visible page was playing. */
    var wasPlaying = false
    private var isVisible = false
    private var isShoppingOpen = false
    private var isQuestionOpen = false
    private var isPrepared = false

    /** Answers given on this page, for the analytics of the session. */
    val answeredInteractions = mutableListOf<String>()

    private fun send(action: Action) {
        _actionsFlow.tryEmit(action)
    }

    private val canPlay get() = isVisible && !isShoppingOpen && !isQuestionOpen

    fun onViewCreated() {
        isPrepared = true
        send(Action.Prepare(video.toPlayable(), playWhenReady = canPlay))
    }

    fun onResumed(isVisible: Boolean, isPip: Boolean = false) {
        this.isVisible = isVisible || isPip
        send(Action.ReportVisibilityToCta(this.isVisible))
        if (isPrepared && canPlay) send(Action.Start)
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        this.isVisible = isVisible
        send(Action.ReportVisibilityToCta(isVisible))
        if (canPlay) {
            send(Action.Start)
        } else if (!isVisible) {
            send(Action.Pause)
            send(Action.SeekTo(0))
        }
    }

    fun onShoppingOpen() {
        isShoppingOpen = true
        send(Action.Pause)
    }

    fun onShoppingClosed() {
        isShoppingOpen = false
        if (canPlay) send(Action.Resume)
    }

    /** A question with content open means the viewer is typing: the video waits. */
    fun onQuestionOpened(hasContent: Boolean) {
        isQuestionOpen = hasContent
        if (hasContent) send(Action.Pause) else if (canPlay) send(Action.Resume)
    }

    fun onQuestionInteractionAnswered(tracking: QuestionAnswerTracking) {
        answeredInteractions += tracking.questionId
        onQuestionOpened(false)
    }

    fun onPollAnswered(interactionId: String, selectedOption: String) {
        answeredInteractions += interactionId
    }

    fun onTrackImpressionEventManually() = Unit
}
