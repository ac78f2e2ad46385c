/*
 * Shows the replay of a finished livestream as one page of a player pager. onCreate finds the
 * Livestream by its id argument in a repository from the DI scope. onViewCreated builds a
 * ReplayViewModel through a DI factory and wires a Player to the video view, seek bar, title bar,
 * chat, shopping overlay and previous/next arrows. Lifecycle callbacks, seek-bar drags, player
 * progress and pager events from PlayerSharedViewModel become UiEvents for the view model, which
 * answers with Actions that handleViewModelAction applies to the player view or the shopping
 * overlay. The page counts as visible when the livestream id equals the shared visibleElementId.
 * When the scope has no parent, onCreate, onViewCreated, onResume, onPause and onStop return
 * early, so livestream, viewModel and player are never set.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.Livestream
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.setPlayerMode
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.videoPlayer.showSubtitles
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentReplayBinding
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel.Action
import com.zendevia.player.pager.livestreamplayer.internal.replay.analytics.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView
import com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.presentation.SeekBarView
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerProgressObservable
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Implements the player, seek-bar and arrow listener interfaces, so the Player, the seek bar and
 * PreviousNextVideoLayoutManager call back into this fragment directly.
 */
internal class ReplayFragment :
    ScopeAwareFragment(),
    ProgressListener,
    StateListener,
    SeekBarView.OnSeekToListener,
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    /**
     * Used for every provideOrNull lookup, and its scopeId keys the view model and is handed to
     * the player and shopping views.
     */
    override val scope: DiScope = livestreamReplayScope

    /**
     * Non-null only from onCreateView until onDestroyView clears it; the binding getter throws a
     * NullPointerException outside that window.
     */
    private var _binding: FwLivestreamPlayerFragmentReplayBinding? = null
    private val binding: FwLivestreamPlayerFragmentReplayBinding
        get() = _binding!!

    /**
     * Each lifecycle callback that needs livestream, viewModel or player checks this first,
     * because those lateinit fields are only assigned when it is false.
     */
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * Handed to the PiP-aware container; injected lazily, so it is read only when that container
     * is set up.
     */
    private val embedInstanceId by lazyInject<String>("embedInstanceId")

    /**
     * Reads through binding, so it is valid only while the view exists.
     */
    internal val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView

    private val playerOrchestrator by lazyInject<PlayerOrchestrator>()
    private val audioStateObservable by lazyInject<AudioStateObservable>()
    private val storyBlockCompactStateProvider by lazyInject<StoryBlockCompactStateProvider>()
    /**
     * Decides whether the mute toggle in the title bar is shown.
     */
    private val isMuteButtonVisible by lazyInject<Boolean>("MUTE_BUTTON_VISIBILITY_QUALIFIER")
    private val playerMode by lazyInject<PlayerMode>()

    /**
     * Holds pager-wide state that this page reads: visibleElementId, repeatMode, subtitleLanguage,
     * lastFeedItemFlow and an action stream.
     */
    internal val playerSharedViewModel: PlayerSharedViewModel by lazyInject()

    private val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay

    /**
     * Assigned in onViewCreated; reading it earlier, or after a skipped initialization, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ReplayViewModel

    /**
     * Assigned in onCreate, player in initViews and the layout manager in
     * initPreviousNextVideoLayoutManager.
     */
    private lateinit var livestream: Livestream
    private lateinit var player: Player
    private lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    /**
     * Starts disabled so back presses reach other handlers. It is enabled when the shopping
     * overlay is shown or a product opens, and disabled again when the overlay is dismissed.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    /**
     * Switches talkback mode only when the touch-exploration flag and isTalkbackEnabled agree.
     * Mixed cases, such as touch exploration on while isTalkbackEnabled is false, leave the mode
     * unchanged.
     */
    private val accessibilityStateChangeListener = AccessibilityManager.TouchExplorationStateChangeListener { enabled: Boolean ->
        lifecycleScope.launch {
            if (enabled && requireContext().isTalkbackEnabled()) {
                previousNextVideoLayoutManager.setTalkbackMode(true)
            } else if (!enabled && !requireContext().isTalkbackEnabled()) {
                previousNextVideoLayoutManager.setTalkbackMode(false)
            }
        }
    }

    /**
     * Starts true, so the first onResume reports "was playing". Each onPause rewrites it.
     */
    private var wasPlayingBeforeOnPause = true

    /**
     * The cast needs the host to be a FragmentActivity; any other host throws ClassCastException.
     * The callback is removed again in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (initializationSkipped) return

        // Looks up the repository with an empty qualifier. If nothing is bound, error() throws
        // IllegalStateException and the fragment cannot start.
        val feedElementRepository = scope.provideOrNull(
            createKey("", BasicFeedElementRepository::class.java),
            ParametersHolder()
        ) ?: error("No value found for type " + BasicFeedElementRepository::class.java)

        // The element must exist and be a Livestream. A missing id or a different element type
        // makes the safe cast yield null, so requireNotNull throws IllegalArgumentException.
        livestream = requireNotNull(
            feedElementRepository
                .getFeedElementById(getVideoId(LIVESTREAM_ID_ARG)) as? Livestream
        ) { "Cannot proceed without livestream!" }

        // Registered only after livestream is resolved; onDetach unregisters it.
        setupAccessibilityListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated before any skip check, so the binding exists even when initialization is
        // skipped, and onDestroyView can still reach the player view.
        _binding = FwLivestreamPlayerFragmentReplayBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return

        // The view model key is combined with scopeId, so each scope gets its own ReplayViewModel
        // in this fragment's ViewModelStore.
        val viewModelKey = createKey("", ReplayViewModel::class.java)
        val factory = summonFactory(viewModelKey, ParametersHolder()) as ViewModelProvider.Factory

        viewModel = ViewModelProvider(this, factory)
            .get(viewModelKey.getViewModelKey(scope.scopeId), ReplayViewModel::class.java)

        // Must run before the collectors below, which use player and
        // previousNextVideoLayoutManager, both assigned inside initViews.
        initViews(binding)

        // Every collector runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed and never touches a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect(::handleViewModelAction)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // With collectLatest, a newer value cancels any arrow update still running for an
            // older one.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { lastFeedItemInfo ->
                previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(lastFeedItemInfo)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        // The resume is marked visible only if this livestream is the element the
                        // pager currently shows.
                        val isVisible = livestream.id == playerSharedViewModel.visibleElementId.value
                        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isVisible))
                    }
                    is PlayerSharedViewModel.Action.PausePlayer -> {
                        videoPlayerView.pause()
                    }
                    // The more menu's subtitle choice goes to this page's player, as on the video page.
                    is PlayerSharedViewModel.Action.SubtitleOpen -> player.showSubtitles(action.language)
                    is PlayerSharedViewModel.Action.SubtitleClose -> player.showSubtitles(null)
                    else -> {}
                }
            }
        }

        // Each new visible id re-evaluates whether this page is on screen and applies the pager's
        // subtitle choice.
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.visibleElementId.collect { visibleElementId ->
                handleVisibilityChanged(visibleElementId)
            }
        }

        // Runs after initViews, so it overrides the shopping bag visibility that initShoppingBag
        // set from the product list.
        if (isInCompactStoryBlockView()) {
            hideElementsInStoryBlock()
        }

        // Sent last, after the action collectors have been launched, so the Actions the view model
        // emits in reply have a collector.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiLoaded)
        playerSharedViewModel.onUpdateFeedElementState()
    }

    /**
     * Both arrows hand this livestream to the shared view model, which chooses the neighbouring
     * page.
     */
    override fun onNextVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(livestream))
    }

    override fun onPreviousVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(livestream))
    }

    /**
     * With TalkBack on, the pager does not advance at the end. Prepare sets RepeatMode.ONE in that
     * case, so the replay loops. A null context counts as TalkBack off, so the event is still
     * sent.
     */
    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        if (state is PlayerState.Ended) {
            if (context?.isTalkbackEnabled() != true) {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnVideoEnded)
            }
        }
    }

    /**
     * Forwards the current position so the view model can work through replay events up to that
     * point.
     */
    override fun onProgressChanged(progress: Progress) {
        viewModel.onEvent(ReplayViewModel.UiEvent.OnProceedReplayEventPosition(progress.current))
    }

    /**
     * The player seeks first, then the view model resets its replay event position to the same
     * value. Both receive position widened to Long.
     */
    override fun onSeekToListener(position: Int) {
        binding.videoPlayerView.seekTo(position.toLong())
        viewModel.onEvent(ReplayViewModel.UiEvent.OnResetToReplayEventPosition(position.toLong()))
    }

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return

        val isVisible = livestream.id == playerSharedViewModel.visibleElementId.value
        // Passes both whether this page is visible and whether it was playing when last paused, so
        // an off-screen page does not restart on resume.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isVisible, wasPlayingBeforeOnPause))
    }

    override fun onStop() {
        super.onStop()
        if (initializationSkipped) return

        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiStopped)
    }

    override fun onPause() {
        super.onPause()
        if (initializationSkipped) return

        // On API 24 and above, a pause caused by entering picture-in-picture is not forwarded, so
        // playback continues in the PiP window. Older versions have no isInPictureInPictureMode
        // and always forward the pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!requireActivity().isInPictureInPictureMode) {
                viewModel.onEvent(ReplayViewModel.UiEvent.OnUiPaused)
            }
        } else {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnUiPaused)
        }
        // True only if this page was visible and its player was playing. For example, a page that
        // was off screen stores false, so its next onResume reports not playing.
        wasPlayingBeforeOnPause = livestream.id == playerSharedViewModel.visibleElementId.value && player.isPlaying()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // Compares against elementId here, while other visibility checks in this class compare
        // against id.
        val visibleElementId = playerSharedViewModel.visibleElementId.value

        // Only the visible player must react to PiP changed
        if (visibleElementId != livestream.elementId) {
            return
        }

        // Already in full bleed mode, so entering or leaving PiP needs no layout change.
        if (playerMode == PlayerMode.FULL_BLEED_MODE) return

        // Entering PiP forces full bleed; leaving it restores the injected mode.
        videoPlayerView.setPlayerMode(
            mode = if (isInPictureInPictureMode) PlayerMode.FULL_BLEED_MODE else playerMode,
            playerContainer = binding.container
        )
    }

    override fun onDetach() {
        // Uses requireContext, so it runs before super.onDetach while the context is still
        // attached.
        removeAccessibilityListener()
        super.onDetach()
        onBackPressedCallback.remove()
    }

    override fun onDestroyView() {
        // The player view is stopped and released before the binding is cleared, because
        // videoPlayerView reads through binding and would throw afterwards.
        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null

        super.onDestroyView()
    }

    private fun removeAccessibilityListener() {
        val accessibilityManager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.removeTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    /**
     * Applies one view model Action to the player view or the shopping overlay. Prepare also
     * chooses the repeat mode.
     */
    private fun handleViewModelAction(action: Action) {
        when (action) {
            is Action.Prepare -> {
                // With TalkBack on, the replay repeats one item instead of using the pager's
                // repeat mode. This is set before prepare so it applies to the new item.
                if (context?.isTalkbackEnabled() == true) {
                    videoPlayerView.repeatMode = RepeatMode.ONE
                } else {
                    videoPlayerView.repeatMode = playerSharedViewModel.repeatMode
                }
                videoPlayerView.prepare(
                    playable = action.playable,
                    playWhenReady = action.playWhenReady,
                    skipsTo = action.skipsTo
                )
            }
            is Action.Play -> {
                videoPlayerView.play()
            }
            is Action.PlayWithSkipsTo -> {
                // Jumps to the given second before playing, unlike Play, which resumes from the
                // current position.
                videoPlayerView.seekToSecond(action.skipsTo)
                videoPlayerView.play()
            }
            is Action.PrepareShopping -> {
                shoppingOverlay.prepare(
                    products = action.products,
                    lifecycle = lifecycle,
                    fragmentManager = childFragmentManager
                )
            }
            is Action.RequestHydration -> {
                shoppingOverlay.requestHydration()
            }
            is Action.OpenShopping -> {
                shoppingOverlay.openProductList()
            }
            is Action.OpenProduct -> {
                shoppingOverlay.showProductDetails(action.product)
                // Enables the back callback so a back press goes to the shopping overlay while
                // product details are shown.
                onBackPressedCallback.isEnabled = true
            }
            is Action.ToggleProductSoldOut -> {
                shoppingOverlay.toggleProductSoldOut(action.productInternalId, action.isSoldOut)
            }
            is Action.Pause -> {
                videoPlayerView.pause()
            }
            is Action.Reset -> {
                resetPlayer()
            }
        }
    }

    private fun resetPlayer() {
        // Goes through onSeekToListener, so the player returns to 0 and the view model's replay
        // event position is reset together.
        onSeekToListener(0)
    }

    private fun hideElementsInStoryBlock() {
        with(binding) {
            btnShoppingBag.isVisible = false
            highlightProducts.isVisible = false
            messageListView.isVisible = false
            pinnedMessage.isVisible = false
        }
    }

    private fun initViews(binding: FwLivestreamPlayerFragmentReplayBinding) {
        // Order matters: the layout manager and shopping setup need livestream and viewModel.
        // player is assigned before the title bar, seek bar, play/pause button and announcement,
        // which all receive it.
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initChatComponents(binding)
        initShopping()
        initShoppingBag(binding)
        initHighlightProducts(binding)
        player = initPlayer(binding)
        initTitleBar(binding, player)
        initSeekbar(binding, player)
        initPlayPauseButton(binding, player)
        initAnnouncement(binding, player)
        initChatMessageView()
        initSubtitle()
    }

    private fun initPreviousNextVideoLayoutManager() {
        // Repeat mode and TalkBack state are passed as lambdas, so they are read fresh on each use
        // rather than fixed when the manager is created.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            this,
            livestream.id,
            videoPlayerView,
            { playerSharedViewModel.repeatMode },
            { requireContext().isTalkbackEnabled() },
            binding.previousNextVideoLayout,
            this
        )
    }

    private fun initPipAwareContainer() {
        // Skipped in a compact story block, where the PiP-aware container is not set up.
        if (isInCompactStoryBlockView()) return

        binding.pipAwareContainer.init(embedInstanceId)
    }

    private fun initChatComponents(binding: FwLivestreamPlayerFragmentReplayBinding) {
        if (isInCompactStoryBlockView()) return

        binding.messageListView.init()
        binding.pinnedMessage.init()
    }

    private fun initChatMessageView() {
        if (isInCompactStoryBlockView()) return

        binding.messageListView.setOnChatMessagesClickListener(object : ChatMessagesView.ChatMessagesClickListener {
            override fun onChatMessagesClick() {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(livestream))
            }
        })
    }

    private fun initShopping() {
        // Gives the overlay this fragment's scope id as its parent, so the overlay can resolve its
        // dependencies under this scope.
        shoppingOverlay.setParentScopeId(scope.scopeId)

        // Every shopping event is tagged with this livestream before it reaches the view model.
        shoppingOverlay.setOnShoppingEventListener { event ->
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingEvent(event, livestream))
        }

        // Dismissal and showing are both reported to the shared and the replay view models, and
        // they toggle the back callback so back presses only go to the overlay while it is open.
        shoppingOverlay.setOnDismissListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingClosed)
            onBackPressedCallback.isEnabled = false
        }

        shoppingOverlay.setOnShownListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingOpened)
            onBackPressedCallback.isEnabled = true
        }
    }

    private fun initShoppingBag(binding: FwLivestreamPlayerFragmentReplayBinding) {
        with(binding.btnShoppingBag) {
            // The bag is shown only when the livestream has at least one product; with an empty
            // list it stays hidden.
            isVisible = livestream.products.isNotEmpty()
        }

        binding.btnShoppingBag.setOnSingleClick {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingBagClicked)
        }
    }

    private fun initHighlightProducts(binding: FwLivestreamPlayerFragmentReplayBinding) {
        if (isInCompactStoryBlockView()) return

        // A highlighted product click sends both the UI event and a ClickedHighlightedProduct
        // replay event.
        binding.highlightProducts.init { product ->
            viewModel.onEvent(ReplayViewModel.UiEvent.OnHighlightProductClicked(product))
            viewModel.onReplayEvent(ReplayEvent.ClickedHighlightedProduct.INSTANCE)
        }
    }

    private fun initPlayer(
        binding: FwLivestreamPlayerFragmentReplayBinding,
    ): Player {
        // Gets a new player for this livestream's id. FIT mode clips the container to its outline,
        // and any other mode uses zoom and a full-screen container.
        val player = playerOrchestrator.getNewRegularPlayer(livestream.id, binding.videoPlayerView)

        if (playerMode == PlayerMode.FIT_MODE) {
            binding.videoPlayerView.init(
                scopeId = scope.scopeId,
                lifecycleOwner = viewLifecycleOwner,
                player = player,
                resizeMode = ResizeMode.FIT
            )
            binding.container.setClipToOutline(true)
        } else {
            binding.videoPlayerView.init(
                scopeId = scope.scopeId,
                lifecycleOwner = viewLifecycleOwner,
                player = player,
                resizeMode = ResizeMode.ZOOM
            )
            binding.container.makeFullScreen()
        }

        // Registers this fragment so the player calls onPlayerEvent and onProgressChanged.
        player.addPlayerStateListener(this)
        player.addProgressListener(this)

        return player
    }

    private fun isInCompactStoryBlockView(): Boolean =
        storyBlockCompactStateProvider.isInCompactStoryBlockView()

    /**
     * Close and fullscreen clicks go to the shared view model. A null trailer caption shows as an
     * empty title.
     */
    private fun initTitleBar(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        with(binding.titleBar) {
            close.init(
                onClick = {
                    playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(livestream))
                },
                onFullscreenClick = {
                    playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked)
                },
                playbackSource = CloseView.PlaybackSource.Video(player)
            )

            muteToggle.isVisible = isMuteButtonVisible
            muteToggle.init(player, livestream.toPlayable(), audioStateObservable)

            title.setTitle(livestream.trailer.caption ?: "")

            more.init()

            more.setOnClickListener {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(livestream))
            }

            // Marks the badge as a replay and hides the viewer count.
            liveBadge.setBadgeType(LiveBadgeView.BadgeType.Replay)
            viewerCount.isVisible = false
        }
    }

    private fun initSeekbar(
        binding: FwLivestreamPlayerFragmentReplayBinding,
        progressObservable: PlayerProgressObservable,
    ) {
        // The player is passed as the seek bar's progress source. The video view's own progress is
        // hidden, so only the seek bar shows position.
        binding.replaySeekBar.init(progressObservable)
        binding.replaySeekBar.setOnSeekBarListener(this)
        binding.videoPlayerView.hideProgress()
    }

    private fun initPlayPauseButton(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        binding.btnPlayPause.init(player)
    }

    private fun initAnnouncement(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        binding.announcement.init(player)
    }

    private fun initSubtitle() {
        // The subtitle view is bound to the video player view and reads from it.
        binding.subtitleView.init(videoPlayerView)
    }

    private fun setupAccessibilityListener() {
        val accessibilityManager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.addTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun handleVisibilityChanged(visibleElementId: String?) {
        // Reports visibility on every change. Subtitles are applied only when the page becomes
        // visible.
        val isVisible = livestream.id == visibleElementId
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiVisibilityChanged(isVisible))
        // The pager's subtitle choice (a language, or off) comes to the page as it does to a video page.
        if (isVisible) player.showSubtitles(playerSharedViewModel.subtitleLanguage)
    }

    companion object {
        private const val LIVESTREAM_ID_ARG = "livestream_id_arg"

        /**
         * Stores the parent scope id and the livestream id as arguments. onCreate reads the
         * livestream id through getVideoId with LIVESTREAM_ID_ARG.
         */
        fun newInstance(parentScopeId: String, livestreamId: String) =
            ReplayFragment().apply {
                arguments = Bundle().apply {
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putString(LIVESTREAM_ID_ARG, livestreamId)
                }
            }
    }
}
