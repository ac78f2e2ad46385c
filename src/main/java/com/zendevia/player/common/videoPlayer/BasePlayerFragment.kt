/*
 * Wires a pager page: title, close and fullscreen, mute, more, play/pause, player mode and the
 * previous/next arrows, all bound to the shared pager view model. UI events go to that view model.
 * Two collectors, tied to the view lifecycle, feed the arrow states and visibility changes back
 * into the page. Without a parent DI scope, nothing is wired, and onPause skips pausing as well.
 */
package com.zendevia.player.common.videoPlayer

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.setPlayerMode
import com.zendevia.player.common.widget.BaseOrientSensitiveFragment
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.player.Player
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * A pager page playing one video without shopping (a livestream's trailer): its title bar (close, more, mute,
 * title), play/pause, previous/next arrows and player mode; it pauses when paused or no longer the visible page.
 */
abstract class BasePlayerFragment : BaseOrientSensitiveFragment(), PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {
    /**
     * Views, player and element that the page supplies. They are first read in onViewCreated,
     * after the parent scope check.
     */
    abstract fun getContainer(): ConstraintLayout
    abstract fun getPipAwareConstraintLayout(): PipAwareConstraintLayout
    abstract fun getVideoTitle(): String
    abstract fun getFeedElement(): FeedElement
    abstract val player: Player
    abstract val closeView: CloseView
    abstract val playPauseController: PlayPauseController
    abstract val btnMore: MoreView
    internal abstract val titleView: TitleView
    abstract val muteToggle: MuteToggleView
    abstract val videoPlayerView: VideoPlayerView
    abstract val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding

    val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    val playerOrchestrator: PlayerOrchestrator by lazyInject()
    private val audioStateObservable: AudioStateObservable by lazyInject()
    private val playerMode: PlayerMode by lazyInject()
    /**
     * Null until onViewCreated. The arrow-state collector reaches it through this field.
     */
    private var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager? = null

    /**
     * False while no element is visible yet (null id), and for every page other than the shown
     * one.
     */
    fun isCurrentFragmentVisible(): Boolean = playerSharedViewModel.visibleElementId.value == getFeedElement().elementId

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (scope.parentScope == null) return
        // Read once, so every click callback below reports the same element.
        val feedElement = getFeedElement()
        titleView.setTitle(getVideoTitle())
        closeView.init(
            onClick = { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(feedElement)) },
            onFullscreenClick = { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked) },
            playbackSource = CloseView.PlaybackSource.Video(player),
        )
        muteToggle.init(player, feedElement.toPlayable(), audioStateObservable)
        btnMore.init()
        btnMore.setOnClickListener { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(feedElement)) }
        playPauseController.init(player)
        videoPlayerView.setPlayerMode(playerMode, getContainer())
        // Repeat mode is passed as a lambda, so the manager reads the current value on each
        // render.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            this, feedElement.elementId, videoPlayerView, { playerSharedViewModel.repeatMode },
            { requireContext().isTalkbackEnabled() }, previousNextPreviousVideoBinding, this,
        )
        // Both coroutines run in the view lifecycle's scope and stop when the view is destroyed.
        // lastFeedItemFlow drops nulls, so the arrows first update once the view model has a
        // state.
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.lastFeedItemFlow.collect { previousNextVideoLayoutManager?.checkArrowsAndPlayerBehavior(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // drop(1) skips the value the StateFlow replays on collection, so only later changes
            // reach onVisibilityChanged. distinctUntilChanged suppresses false to false, as when
            // the pager moves between two other pages. A page hidden at start and then shown gets
            // exactly one call, with true.
            playerSharedViewModel.visibleElementId.map { it == feedElement.elementId }.distinctUntilChanged().drop(1)
                .collect { onVisibilityChanged(it) }
        }
    }

    /** Called when this page becomes, or stops being, the visible page of the pager. */
    open fun onVisibilityChanged(visible: Boolean) {
        // Becoming visible only re-applies the mute state and starts nothing. Becoming hidden
        // pauses the video.
        if (visible) muteToggle.apply() else videoPlayerView.pause()
    }

    /**
     * Orientation changes need no work on this page.
     */
    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) = Unit

    override fun onNextVideoClicked() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(getFeedElement()))

    override fun onPreviousVideoClicked() = playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(getFeedElement()))

    override fun onPause() {
        // Needs the same parent-scope guard as onViewCreated, plus a live view. The pause runs
        // before super.onPause.
        if (scope.parentScope != null && view != null) videoPlayerView.pause()
        super.onPause()
    }
}
