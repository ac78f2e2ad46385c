package com.zendevia.player.common.videoPlayer

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.product.Product
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.setPlayerMode
import com.zendevia.player.common.widget.BaseOrientSensitiveFragment
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import com.zendevia.player.player.Player
import com.zendevia.shopping.internal.shared.ShoppingSharedViewModel
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Base of a shoppable video page in the player pager. It wires what all such pages share: the
 * title bar (title, close, mute, more), the play/pause button, the previous/next arrows, the
 * product cards and the shopping overlay, and it tells the page when it becomes the visible one.
 * Its scope must have the pager's scope as parent; without it (nothing to play) it wires nothing.
 */
abstract class BaseShoppableVideoPlayerFragmentV2 : BaseOrientSensitiveFragment(),
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {
    abstract val playId: String
    abstract val products: StateFlow<List<Product>>
    abstract val player: Player
    abstract val feedElement: FeedElement
    abstract val feedElementId: String
    abstract val pipAwareConstraintLayout: PipAwareConstraintLayout
    internal abstract val productCardsView: HighlightProductsViewForVideoV2
    abstract val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
    abstract val videoPlayerView: VideoPlayerView
    abstract val videoTitle: String
    abstract val playPauseController: PlayPauseController?
    abstract val shoppingOverlay: ShoppingOverlay
    abstract val closeView: CloseView
    internal abstract val titleView: TitleView
    abstract val muteToggle: MuteToggleView
    abstract val subtitleToggle: SubtitleToggleView
    abstract val btnMore: MoreView
    abstract val container: ConstraintLayout

    val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    val playerOrchestrator: PlayerOrchestrator by lazyInject()
    private val audioStateObservable: AudioStateObservable by lazyInject()
    private val playerMode: PlayerMode by lazyInject()
    private val shoppingSharedViewModel: ShoppingSharedViewModel by lazyInject()
    private var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager? = null

    var isShoppingOpen = false
        private set

    /** The caption the title bar shows. */
    var videoCaption: String = ""
        private set

    val isCurrentFragmentVisible: Boolean
        get() = playerSharedViewModel.visibleElementId.value == feedElementId

    fun setVideoCaption(caption: String?) {
        videoCaption = caption.orEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (scope.parentScope == null) return
        val player = player
        titleView.setTitle(videoTitle)
        closeView.init(
            onClick = { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(feedElement)) },
            onFullscreenClick = { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked) },
            playbackSource = CloseView.PlaybackSource.Video(player),
        )
        muteToggle.init(player, feedElement.toPlayable(), audioStateObservable)
        btnMore.init()
        btnMore.setOnClickListener { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(feedElement)) }
        playPauseController?.init(player)
        reInitPlayerMode()
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            this, feedElementId, videoPlayerView, { playerSharedViewModel.repeatMode },
            { requireContext().isTalkbackEnabled() }, previousNextPreviousVideoBinding, this,
        )
        productCardsView.init(scope.scopeId, products.value, feedElement)
        shoppingOverlay.setParentScopeId(scope.scopeId)
        shoppingOverlay.setOnShownListener { onShoppingOpen() }
        shoppingOverlay.setOnDismissListener { onShoppingClosed() }
        shoppingOverlay.setOnShoppingEventListener { shoppingSharedViewModel.sendEvent(it) }
        shoppingOverlay.prepare(products.value, viewLifecycleOwner.lifecycle, childFragmentManager)
        shoppingSharedViewModel.requestHydration(products.value)
        // What the host hands back goes to the overlay's list as it goes to the cards.
        viewLifecycleOwner.lifecycleScope.launch {
            shoppingSharedViewModel.productUpdates.collect { event -> event?.products?.takeIf { it.isNotEmpty() }?.let { shoppingOverlay.updateProducts(it) } }
        }
        // A product card the host did not take opens the product's details.
        viewLifecycleOwner.lifecycleScope.launch {
            shoppingSharedViewModel.productDetailsRequests.collect { shoppingOverlay.showProductDetails(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.lastFeedItemFlow.collect { previousNextVideoLayoutManager?.checkArrowsAndPlayerBehavior(it) }
        }
        // Subtitles chosen for the pager (toggle or more menu) go to this page's player.
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.SubtitleOpen -> player.showSubtitles(action.language)
                    is PlayerSharedViewModel.Action.SubtitleClose -> player.showSubtitles(null)
                }
            }
        }
        // The first state is taken in onResume; later changes come from the pager's page changes.
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.visibleElementId.map { it == feedElementId }.distinctUntilChanged().drop(1)
                .collect { onVisibilityChanged(it) }
        }
    }

    /** Called when this page becomes, or stops being, the visible page of the pager. */
    open fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) muteToggle.apply() else videoPlayerView.pause()
        // The pager's subtitle choice (a language, or off) comes to the page as well.
        if (isVisible) player.showSubtitles(playerSharedViewModel.subtitleLanguage)
        productCardsView.onVisibilityChanged(isVisible)
    }

    open fun onShoppingOpen() {
        isShoppingOpen = true
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
    }

    open fun onShoppingClosed() {
        isShoppingOpen = false
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
    }

    /** Impression tracking when the host handles the lifecycle itself; nothing by default. */
    open fun onTrackImpressionEventManually() = Unit

    /** Remembers whether the visible page was playing, to resume it as it was. */
    fun calculatePlayingState(viewModel: VideoPlayerViewModel) {
        viewModel.wasPlaying = isCurrentFragmentVisible && videoPlayerView.isPlaying()
    }

    fun setPlayerFitMode() = videoPlayerView.setPlayerMode(PlayerMode.FIT_MODE, container)

    fun reInitPlayerMode() = videoPlayerView.setPlayerMode(playerMode, container)

    override fun onNextVideoClicked() =
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(feedElement))

    override fun onPreviousVideoClicked() =
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(feedElement))

    override fun onResume() {
        super.onResume()
        if (scope.parentScope != null && view != null && isCurrentFragmentVisible) productCardsView.onVisibilityChanged(true)
    }

    override fun onPause() {
        if (scope.parentScope != null && view != null) videoPlayerView.pause()
        super.onPause()
    }
}

/** Shows [language]'s subtitles on a page's player, or none for null: what the pager's subtitle choice does on each page. */
internal fun Player.showSubtitles(language: String?) {
    language?.let(this::changeSubtitleLanguage)
    changeSubtitleVisibility(language != null)
}
