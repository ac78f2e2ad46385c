/*
 * Plays a before-video ad element through an ad-capable player and hides or locks the shoppable
 * video UI while the ad runs. Lifecycle callbacks, UI callbacks and shared-model actions dispatch
 * actions to ImaViewModel, and subscribeToActions collects them on the view lifecycle and drives
 * videoPlayerView, so most player work passes through that one queue. IMA ad events toggle a
 * freeze: Started hides controls and locks swiping, while completion or an ad error restores them
 * and changes the resize mode after a short delay. onCreate must resolve the BeforeVideoAd before
 * onViewCreated builds the view model from it, and when the DI scope has no parent, setup, resume
 * and teardown are skipped.
 */
package com.zendevia.ads.player.ima

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.ads.player.databinding.FwAdsPlayerImaFragmentBinding
import com.zendevia.ads.player.imaAdsPlayerFeatureScope
import com.zendevia.ads.player.ima.internal.ImaViewModel
import com.zendevia.ads.player.ima.internal.InitializePlayer
import com.zendevia.ads.player.ima.internal.PausePlayer
import com.zendevia.ads.player.ima.internal.PlayPlayer
import com.zendevia.ads.player.ima.internal.PlayerVisibilityChanged
import com.zendevia.ads.player.ima.internal.PrepareVideo
import com.zendevia.ads.player.ima.internal.ReleasePlayer
import com.zendevia.ads.player.ima.internal.RestartVideo
import com.zendevia.ads.player.ima.internal.ResumePlayer
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.product.Product
import com.zendevia.common.secondsToMillis
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.ads.AdsError
import com.zendevia.logger.Logger
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.ImaAdEvent
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerSharedViewModel.Action
import com.zendevia.player.common.PlayerSharedViewModel.UiEvent
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.errors.PlayerError
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.Player
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.ProductCardsView
import com.zendevia.uikit.getResizeMode
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.launch

internal class ImaVideoPlayerFragment : BaseShoppableVideoPlayerFragment(), ImaAdListener, ErrorListener {
    /**
     * Resolved from the feature scope on first use and throws if the scope holds no
     * FwErrorReporter, so a missing binding shows up at the first ad error or playback failure
     * rather than at creation.
     */
    private val errorReporter: FwErrorReporter by SynchronizedLazyImpl<FwErrorReporter>({
        scope.provideOrNull(createKey("", FwErrorReporter::class.java), ParametersHolder())
            ?: error("No value found for type ${FwErrorReporter::class.java}")
    }, null)
    /**
     * Read only when the delayed resize runs; FIT_MODE forces ResizeMode.FIT, and any other mode
     * uses the feed element's own resize mode.
     */
    private val playerMode: PlayerMode by SynchronizedLazyImpl<PlayerMode>({
        scope.provideOrNull(createKey("", PlayerMode::class.java), ParametersHolder())
            ?: error("No value found for type ${PlayerMode::class.java}")
    }, null)
    /**
     * Null until createAdSupportedPlayer runs and again after ReleasePlayer, which makes the next
     * InitializePlayer build a fresh instance.
     */
    internal var adSupportedPlayer: Player? = null
    private var _binding: FwAdsPlayerImaFragmentBinding? = null
    /**
     * Throws when read outside the span from onCreateView to onDestroyView, so every view getter
     * below and any posted callback must run while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Main-looper handler used only for the delayed resize change; its queue is cleared in
     * onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate from the repository; it stays uninitialised when initialization is skipped,
     * so nothing that reads it may run in that case.
     */
    private lateinit var beforeVideoAd: BeforeVideoAd
    private var isFullscreen = false
    private val remoteLogger: Logger by SynchronizedLazyImpl<Logger>({
        scope.provideOrNull(createKey("REMOTE_LOGGER_QUALIFIER", Logger::class.java), ParametersHolder())
            ?: error("No value found for type ${Logger::class.java}")
    }, null)

    /**
     * True when the feature scope has no parent scope; onCreate, onViewCreated, onResume and
     * onDestroyView then return early and leave beforeVideoAd and viewModel unset.
     */
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    internal lateinit var viewModel: ImaViewModel

    /**
     * Built once per fragment instance from the id returned by getVideoId.
     */
    override val scope: DiScope by lazy {
        imaAdsPlayerFeatureScope(getVideoId())
    }

    /**
     * Cached on first read: builds and attaches the ad player if none exists, so the first read
     * needs a live binding. Because lazy caches its value, later ReleasePlayer and
     * InitializePlayer cycles replace adSupportedPlayer without changing what this property
     * returns.
     */
    override val player: Player by lazy {
        if(adSupportedPlayer == null) initializePlayer()
        adSupportedPlayer!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(initializationSkipped) return

        val repository = scope.provideOrNull(createKey("", BasicFeedElementRepository::class.java), ParametersHolder())
            ?: error("No value found for type ${BasicFeedElementRepository::class.java}")
        // The element stored under this video id must be a BeforeVideoAd; a null or any other
        // element type aborts with IllegalArgumentException.
        beforeVideoAd = repository
            .getFeedElementById(getVideoId()) as? BeforeVideoAd
            ?: throw IllegalArgumentException("Cannot proceed without video!")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FwAdsPlayerImaFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Repeated notifications with the same value return here, so the player is not rebuilt
        // twice for one change.
        if(viewModel.visible.get() == visible) return
        viewModel.visible.set(visible)
        // Visible dispatches only PlayPlayer. For visible = false the flag is already false, so
        // the queue gets ReleasePlayer, InitializePlayer, PrepareVideo with autoPlay false,
        // PausePlayer, RestartVideo with its default time, and finally the outer
        // PlayerVisibilityChanged(false), handled in that order.
        viewModel.dispatch(
            if(visible) {
                PlayPlayer
            } else {
                viewModel.dispatch(action = ReleasePlayer)
                viewModel.dispatch(action = InitializePlayer)
                viewModel.dispatch(
                    action = PrepareVideo(
                        playable = viewModel.feedElement.toPlayable(),
                        autoPlay = viewModel.visible.get()
                    )
                )
                viewModel.dispatch(action = PausePlayer)
                viewModel.dispatch(action = RestartVideo())
                PlayerVisibilityChanged(visible = viewModel.visible.get())
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if(initializationSkipped) return
        // Drops pending resize callbacks, which would otherwise read binding after it is cleared
        // below and throw.
        handler.removeCallbacksAndMessages(null)
        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null
    }

    private fun subscribeToActions() {
        // Tied to the view lifecycle, so collection stops when the view is destroyed; each action
        // maps to one call on videoPlayerView, the CTA button or this fragment.
        this@ImaVideoPlayerFragment.viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actions.collect {
                when(it) {
                    InitializePlayer -> {
                        initializePlayer()
                    }
                    ReleasePlayer -> {
                        videoPlayerView.release()
                        // Clearing the reference makes the next InitializePlayer create a new
                        // player instead of reattaching the released one.
                        adSupportedPlayer = null
                    }
                    PausePlayer -> {
                        videoPlayerView.pause()
                    }
                    PlayPlayer -> {
                        // While the shopping sheet is open, play and resume requests are dropped;
                        // onShoppingClosed runs the resume check again afterwards.
                        if(!isShoppingOpen) videoPlayerView.play()
                    }
                    ResumePlayer -> {
                        if(!isShoppingOpen) videoPlayerView.resume()
                    }
                    is PrepareVideo -> {
                        prepareVideo(it.playable, it.autoPlay)
                    }
                    is RestartVideo -> {
                        videoPlayerView.seekTo(it.atTimeInMs)
                    }
                    is PlayerVisibilityChanged -> {
                        binding.ctaButton.onPlayerVisibilityChanged(visible = it.visible)
                    }
                }
            }
        }
    }

    /**
     * Creates the ad player only when none exists, passes it to the play/pause button and attaches
     * it to the player view; the final line throws if creation still left it null.
     */
    internal fun initializePlayer() {
        if (adSupportedPlayer == null) {
            createAdSupportedPlayer()
        }
        adSupportedPlayer?.let {
            binding.btnPlayPause.updatePlayer(it)
        }
        videoPlayerView.setPlayerInstance(adSupportedPlayer!!)
    }

    internal fun prepareVideo(playable: Playable, autoPlay: Boolean) {
        videoPlayerView.prepare(playable = playable, playWhenReady = autoPlay)
    }

    private fun subscribeToSharedViewModelActions() {
        this@ImaVideoPlayerFragment.viewLifecycleOwner.lifecycleScope.launch {
            // Only pause and resume from the shared model are handled, and resume goes through the
            // same checks as onResume.
            playerSharedViewModel.actionFlow.collect {
                when(it) {
                    is Action.PausePlayer -> {
                        videoPlayerView.pause()
                    }
                    is Action.ResumePlayer -> {
                        resumeIfShown()
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(initializationSkipped) return

        resumeIfShown()
    }

    /**
     * Resumes only the visible page, and only when shopping is closed, viewModel.fragment is not
     * visible, and the player is not fullscreen while in a compact story block. The shared
     * ResumePlayer action, onResume and the shopping sheet's closing apply this same test.
     */
    private fun resumeIfShown() {
        if(isCurrentFragmentVisible() && !viewModel.isShoppingOpen && viewModel.fragment.isVisible().not() &&
            !(viewModel.fullscreenState.isInFullscreen() && viewModel.storyBlockViewState.isInCompactStoryBlockView()))
            viewModel.dispatch(action = ResumePlayer)
    }

    private fun changeResizeMode() {
        // The chosen mode is applied 100 ms after the call, on the main looper, and only if the
        // view still exists, because onDestroyView removes pending callbacks.
        handler.postDelayed({
            if (playerMode == PlayerMode.FIT_MODE) {
                videoPlayerView.resizeMode = ResizeMode.FIT
            } else {
                videoPlayerView.resizeMode = feedElement.getResizeMode()
            }
        }, CHANGE_RESIZE_MODE_DELAY_IN_MILLIS)
    }

    private fun createAdSupportedPlayer() {
        // The player is requested for the ad element's id, with this fragment, which implements
        // ImaAdListener, and the current player view passed along.
        adSupportedPlayer = playerOrchestrator.getNewAdsSupportedPlayer(beforeVideoAd.elementId, this, videoPlayerView)
    }

    /**
     * Runs the action only when no ad is marked as playing; the More button goes through this
     * gate.
     */
    private fun handleFreezeFunctionality(action: () -> Unit) {
        if (!freezeFunctionality) {
            action()
        }
    }

    /**
     * Hides navigation, title, question, poll, product cards, subtitles and CTA, freezes
     * play/pause, shows the title-bar spacer in their place and asks the shared model to lock
     * swiping.
     */
    private fun freezeUi() {
        binding.previousNextVideoLayout.nextVideoContainer.visibility = View.GONE
        binding.previousNextVideoLayout.prevVideoContainer.visibility = View.GONE
        binding.titleBar.more.visibility = View.GONE
        productCardsView.visibility = View.GONE
        binding.btnPlayPause.freeze()
        binding.titleBar.close.visibility = View.GONE
        binding.titleBar.title.visibility = View.GONE
        binding.questionView.visibility = View.GONE
        binding.pollView.visibility = View.GONE
        playerSharedViewModel.onEvent(event = UiEvent.OnSwipeLockRequired)
        binding.titleBar.spacer.visibility = View.VISIBLE
        binding.ctaButton.visibility = View.GONE
        binding.subtitleView.visibility = View.GONE
    }

    /**
     * Reverses freezeUi, but product cards appear only when isProductCardsVisible, question, poll
     * and CTA only when isFullscreen, and the poll expands only outside a compact story block.
     */
    private fun unFreezeUi() {
        binding.previousNextVideoLayout.nextVideoContainer.visibility = View.VISIBLE
        binding.previousNextVideoLayout.prevVideoContainer.visibility = View.VISIBLE
        binding.titleBar.more.visibility = View.VISIBLE
        productCardsView.visibility = if (isProductCardsVisible()) View.VISIBLE else View.GONE
        binding.btnPlayPause.unfreeze()
        binding.titleBar.close.visibility = View.VISIBLE
        binding.titleBar.title.visibility = View.VISIBLE
        binding.questionView.visibility = if (isFullscreen) View.VISIBLE else View.GONE
        binding.pollView.visibility = if (isFullscreen) View.VISIBLE else View.GONE
        if(isInCompactViewStoryBlock().not())
            binding.pollView.requestExpand()
        playerSharedViewModel.onEvent(event = UiEvent.OnSwipeUnLockRequired)
        binding.titleBar.spacer.visibility = View.GONE
        binding.ctaButton.visibility = if(isFullscreen) View.VISIBLE else View.GONE
        binding.subtitleView.visibility = View.VISIBLE
    }

    /**
     * Shared end of the ad path for completion and ad errors: resends the current visibility to
     * the CTA, unlocks the More button, marks the ad finished so playback-ended events reach the
     * shared model, restores the UI and schedules the resize change.
     */
    private fun adCompleted() {
        viewModel.dispatch(action = PlayerVisibilityChanged(viewModel.visible.get()))
        freezeFunctionality = false
        isAdFinished = true
        unFreezeUi()
        changeResizeMode()
    }

    /**
     * A playback error while the ad is unfinished restores the UI so the page is not left frozen;
     * every error is reported either way.
     */
    override fun onError(error: PlayerError, playable: Playable?) {
        if(isAdFinished.not()) unFreezeUi()
        errorReporter.report(AdsError.PlaybackFailed(error.message))
    }

    /**
     * Only these four events are acted on; every other event is ignored.
     */
    override fun onImaAdEvent(event: ImaAdEvent) {
        when (event) {
            is ImaAdEvent.AllAdsCompleted -> {
                adCompleted()
            }

            is ImaAdEvent.AdError -> {
                // Handled like a completion so the UI unlocks, then reported and logged remotely
                // together with the ad tag URL.
                adCompleted()
                errorReporter.report(AdsError.ImaAdFailed)
                remoteLogger.i("$event - ${beforeVideoAd.adTagUrl}")
            }

            is ImaAdEvent.Started -> {
                freezeUi()
                freezeFunctionality = true
                isAdFinished = false
            }

            is ImaAdEvent.Loaded -> {
                // Forces FIT while the ad is loaded; the content's own mode is chosen later by
                // changeResizeMode.
                videoPlayerView.resizeMode = ResizeMode.FIT
            }

            else -> {}
        }
    }

    /**
     * Both start false and change only on ad events; isAdFinished gates OnVideoEnded and the
     * freeze in setMenuVisibility, while freezeFunctionality gates the More click.
     */
    private var isAdFinished = false
    private var freezeFunctionality = false

    override fun onShoppingClosed() {
        super.onShoppingClosed()
        viewModel.isShoppingOpen = false
        resumeIfShown()
    }

    override fun onShoppingOpen() {
        super.onShoppingOpen()
        viewModel.isShoppingOpen = true
        // Goes through the action queue like other pauses, and the isShoppingOpen flag set first
        // makes later play and resume actions drop out.
        viewModel.dispatch(action = PausePlayer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(initializationSkipped) return

        // The view model is keyed by this scope's id, so each scope gets its own instance, and the
        // BeforeVideoAd is handed to the factory as a parameter.
        val key = createKey("", ImaViewModel::class.java)
        val factory = summonFactory(
            key,
            ParametersHolder(listOf(DiParameter(beforeVideoAd)))
        ) as ViewModelProvider.Factory
        viewModel = ViewModelProvider(this, factory)
            .get(getViewModelKey(key, scope.scopeId), ImaViewModel::class.java)

        videoPlayerView.setOnPlaybackEndedListener {
            // A playback end reported while the ad is still marked unfinished is ignored.
            if (isAdFinished) {
                playerSharedViewModel.onEvent(event = UiEvent.OnVideoEnded)
            }
        }

        binding.titleBar.more.setOnClickListener {
            handleFreezeFunctionality {
                playerSharedViewModel.onEvent(event = UiEvent.OnMoreClicked(feedElement))
            }
        }
        videoPlayerView.addErrorListener(this)
        // The CTA receives the video duration converted with secondsToMillis.
        binding.ctaButton.onViewCreated(video.duration.secondsToMillis())
        initQuestionView(binding)
        initPollView(binding)
        binding.subtitleView.init(playerView = videoPlayerView)

        // The collectors are launched before the PrepareVideo dispatch at the end; lifecycleScope
        // runs on the main dispatcher in immediate mode, so they are already collecting when it is
        // sent.
        subscribeToActions()
        subscribeToSharedViewModelActions()
        // A compact story block counts as not fullscreen, which hides question, poll and CTA in
        // unFreezeUi.
        isFullscreen = isInCompactViewStoryBlock().not()

        viewModel.dispatch(
            action = PrepareVideo(
                playable = viewModel.feedElement.toPlayable(),
                autoPlay = viewModel.visible.get()
            )
        )
    }

    private fun initQuestionView(binding: FwAdsPlayerImaFragmentBinding) {
        // In a compact story block the question view is never initialised.
        if(isInCompactViewStoryBlock()) return
        binding.questionView.init(
            onQuestionAnswered = {},
            onVisibilityChanged = { visible ->
                // Pause while the question is shown, resume once it is hidden
                if(viewModel.visible.get()) {
                    // Only the visible page reacts, so a hidden page is not resumed when its
                    // question closes.
                    viewModel.dispatch(action = if(visible) PausePlayer else ResumePlayer)
                }
            }
        )
    }

    private fun initPollView(binding: FwAdsPlayerImaFragmentBinding) {
        if(isInCompactViewStoryBlock()) return
        binding.pollView.init(
            isPermanent = true
        )
    }

    /**
     * A page that becomes menu-visible before its ad finishes is frozen at once, even before
     * Started arrives, since isAdFinished starts false.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible && !isAdFinished) {
            freezeUi()
        }
    }

    override val feedElementId: String get() = feedElement.elementId

    /**
     * Every feed-element getter here resolves to the same before-video ad.
     */
    override val feedElement: FeedElement get() = beforeVideoAd

    val video: Video get() = beforeVideoAd.video

    override val btnMore: MoreView get() = binding.titleBar.more

    override val closeView: CloseView get() = binding.titleBar.close

    override val container: ConstraintLayout get() = binding.container

    override val muteToggle: MuteToggleView get() = binding.titleBar.muteToggle

    override val pipAwareConstraintLayout: PipAwareConstraintLayout get() = binding.pipAwareContainer

    override val playPauseController: PlayPauseController get() = binding.btnPlayPause

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding get() = binding.previousNextVideoLayout

    override val productCardsView: ProductCardsView get() = binding.productCardsView

    /**
     * A null product list becomes an empty one.
     */
    override val products: List<Product> get() = video.products ?: emptyList()

    override val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay

    override val titleView: TitleView get() = binding.titleBar.title

    override val videoPlayerView: VideoPlayerView get() = binding.videoPlayerView

    /**
     * A missing caption becomes an empty title.
     */
    override val videoTitle: String get() = video.caption.orEmpty()

    companion object {
        // Delay between adCompleted and the resize change.
        private const val CHANGE_RESIZE_MODE_DELAY_IN_MILLIS = 100L
        // Stores the parent scope id and the video id as string arguments under fixed keys;
        // fragment arguments are restored by the framework when the fragment is recreated.
        fun newInstance(
            videoId: String,
            parentScopeId: String
        ): ImaVideoPlayerFragment {
            val fragment = ImaVideoPlayerFragment()
            val bundle = Bundle()
            bundle.putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
            bundle.putString("VIDEO_ID_ARG", videoId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
