/*
 * Base page for a shoppable video: it wires title, close, mute, more, play/pause, arrows, product
 * cards and a shopping overlay once the view exists. Product clicks and overlay events go to the
 * shopping shared view model. Overlay open and close update isShoppingOpen and are reported to the
 * pager view model. Collectors bound to the view lifecycle handle arrow states, product detail
 * requests and visibility changes. Nothing is wired without a parent DI scope.
 */
package com.zendevia.player.common.videoPlayer

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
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
import com.zendevia.player.common.widget.BaseOrientSensitiveFragment
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.player.Player
import com.zendevia.shopping.internal.shared.ShoppingSharedViewModel
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.ProductCardsView
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Base of a page of the first player generation (the ad page): the same title bar, arrows, shopping
 * overlay and visibility as [BaseShoppableVideoPlayerFragmentV2], with the V1 product-card strip.
 */
abstract class BaseShoppableVideoPlayerFragment : BaseOrientSensitiveFragment(),
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {
    /**
     * Members the page supplies. They are first read in onViewCreated, after the parent scope
     * check.
     */
    abstract val player: Player
    abstract val feedElementId: String
    abstract val feedElement: FeedElement
    abstract val btnMore: MoreView
    abstract val closeView: CloseView
    abstract val container: ConstraintLayout
    abstract val muteToggle: MuteToggleView
    abstract val pipAwareConstraintLayout: PipAwareConstraintLayout
    abstract val playPauseController: PlayPauseController
    abstract val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
    abstract val productCardsView: ProductCardsView
    abstract val products: List<Product>
    abstract val shoppingOverlay: ShoppingOverlay
    internal abstract val titleView: TitleView
    abstract val videoPlayerView: VideoPlayerView
    abstract val videoTitle: String

    val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    val playerOrchestrator: PlayerOrchestrator by lazyInject()
    private val audioStateObservable: AudioStateObservable by lazyInject()
    private val shoppingSharedViewModel: ShoppingSharedViewModel by lazyInject()
    /**
     * A delay in seconds, taken from DI under the given qualifier. It is turned into milliseconds
     * for the product cards.
     */
    private val ctaDelaySeconds: Long by lazyInject("CTA_DELAY_QUALIFIER")

    /**
     * Changed only by onShoppingOpen and onShoppingClosed, which also report the change to the
     * pager view model.
     */
    var isShoppingOpen = false
        private set

    fun isCurrentFragmentVisible(): Boolean = playerSharedViewModel.visibleElementId.value == feedElementId

    fun isInCompactViewStoryBlock(): Boolean = isInCompactStoryBlockView()

    /**
     * Cards show only with at least one product outside a compact story block. For example, three
     * products in a compact block give false.
     */
    fun isProductCardsVisible(): Boolean = products.isNotEmpty() && !isInCompactViewStoryBlock()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (scope.parentScope == null) return
        // The getter is read once, so every init below gets the same Player.
        val player = player
        titleView.setTitle(videoTitle)
        closeView.init(
            onClick = { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(feedElement)) },
            onFullscreenClick = { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked) },
            playbackSource = CloseView.PlaybackSource.Video(player),
        )
        muteToggle.init(player, feedElement.toPlayable(), audioStateObservable)
        btnMore.init()
        playPauseController.init(player)
        // The manager is not stored. The collector coroutine keeps it for as long as the view
        // lifecycle lasts.
        PreviousNextVideoLayoutManager(
            this, feedElementId, videoPlayerView, { playerSharedViewModel.repeatMode },
            { requireContext().isTalkbackEnabled() }, previousNextPreviousVideoBinding, this,
        ).also { manager ->
            viewLifecycleOwner.lifecycleScope.launch { playerSharedViewModel.lastFeedItemFlow.collect { manager.checkArrowsAndPlayerBehavior(it) } }
        }
        // Set once when the view is created. It is not recomputed if the compact state changes
        // later.
        productCardsView.isVisible = isProductCardsVisible()
        // The delay is converted to milliseconds, for example 5 seconds to 5000. A product click
        // goes to the shopping shared view model.
        productCardsView.init(products, ctaDelayMs = ctaDelaySeconds * 1000) { shoppingSharedViewModel.onProductClicked(it) }
        shoppingOverlay.setParentScopeId(scope.scopeId)
        // The shown and dismissed callbacks keep isShoppingOpen in step with the overlay.
        shoppingOverlay.setOnShownListener { onShoppingOpen() }
        shoppingOverlay.setOnDismissListener { onShoppingClosed() }
        shoppingOverlay.setOnShoppingEventListener { shoppingSharedViewModel.sendEvent(it) }
        shoppingOverlay.prepare(products, viewLifecycleOwner.lifecycle, childFragmentManager)
        viewLifecycleOwner.lifecycleScope.launch {
            // Product detail requests from the shopping view model open in this page's overlay
            // while the view lives.
            shoppingSharedViewModel.productDetailsRequests.collect { shoppingOverlay.showProductDetails(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // drop(1) skips the replayed current value and distinctUntilChanged skips repeats, so
            // the page hears only real changes of its own visibility.
            playerSharedViewModel.visibleElementId.map { it == feedElementId }.distinctUntilChanged().drop(1)
                .collect { onVisibilityChanged(it) }
        }
    }

    /** Called when this page becomes, or stops being, the visible page of the pager. */
    open fun onVisibilityChanged(visible: Boolean) {
        // Becoming visible only re-applies mute. Becoming hidden pauses the video.
        if (visible) muteToggle.apply() else videoPlayerView.pause()
    }

    /**
     * An override that skips super leaves both this flag and the pager view model's flag
     * unchanged.
     */
    open fun onShoppingOpen() {
        isShoppingOpen = true
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
    }

    /**
     * Mirrors onShoppingOpen. Overrides need super to clear both flags.
     */
    open fun onShoppingClosed() {
        isShoppingOpen = false
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
    }

    /**
     * Orientation changes need no work on this page.
     */
    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) = Unit

    override fun onNextVideoClicked() =
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(feedElement))

    override fun onPreviousVideoClicked() =
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(feedElement))

    /**
     * Pauses only when views were wired (a parent scope exists) and the view still exists, before
     * super.onPause.
     */
    override fun onPause() {
        if (scope.parentScope != null && view != null) videoPlayerView.pause()
        super.onPause()
    }
}
