/*
 * Shows one livestream page inside a pager and drives its player from a view model. onCreate reads
 * the livestream id from the arguments and loads the Livestream from the feed repository.
 * onViewCreated wires the widgets and collects the view model's UI state, which toggles view
 * visibility, and its UI actions, which start or stop the player and drive the shopping overlay.
 * Starting runs in one coroutine kept in playerJob: get a player from the orchestrator, optionally
 * validate the playback URL, initialize, attach the scene view, join the channel, then report back
 * to the view model. The livestreamPlayer, playerJob and transcriptionJob fields are shared
 * between that coroutine, stopLivestreamPlayer and onDestroyView. When the DI scope has no parent,
 * most lifecycle hooks return early and none of this is set up.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.Livestream
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.toggleKeepScreenOn
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.livestream.LivestreamError
import com.zendevia.livestream.LivestreamInitializationResult
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.livestream.LivestreamLeaveChannelResult
import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.livestream.LivestreamStateObservable
import com.zendevia.logger.Logger
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFitMode
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.util.UrlValidator
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartView
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.uikit.toPlayable
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

/**
 * Implements the previous/next click listener so the layout manager built in
 * initPreviousNextVideoLayoutManager can send its taps back here; both are forwarded to the view
 * model.
 */
@Suppress("TooManyFunctions")
internal class LiveFragment : ScopeAwareFragment(), PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    companion object {
        /**
         * Argument key under which newInstance stores the livestream id and onCreate reads it
         * back.
         */
        private const val LIVESTREAM_ID_ARG = "livestream_id_key"

        /**
         * Passed to the URL validator as the spacing between attempts, next to the overall timeout
         * below.
         */
        private const val URL_VALIDATION_INTERVAL_MILLIS = 1000L
        /**
         * Upper bound given to validateInLoopWithTimeout; the start coroutine is suspended at most
         * this long waiting for a playable URL.
         */
        private const val URL_VALIDATION_TIMEOUT_MILLIS = 30000L
        /**
         * Values go into the arguments Bundle rather than constructor parameters, because the
         * fragment manager keeps arguments when it recreates the fragment.
         */
        fun newInstance(parentScopeId: String, livestreamId: String): LiveFragment =
            LiveFragment().apply {
                arguments = Bundle().apply {
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putString(LIVESTREAM_ID_ARG, livestreamId)
                }
            }
    }

    // Called on each onCreateView(), don't change to VAL!
    private var _binding: FwLivestreamPlayerFragmentLiveBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException through the !! operator.
     */
    internal val binding: FwLivestreamPlayerFragmentLiveBinding
        get() = _binding!!

    private val livestreamPlayerView: LivestreamPlayerView
        get() = binding.livestreamPlayerView

    private val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay

    /**
     * Scope that every lazyInject and lazyViewModel delegate in this class resolves against.
     */
    override val scope: DiScope = getLivestreamLiveScope()

    private val embedInstanceId: String by lazyInject(qualifier = "embedInstanceId")
    private val viewModel: LiveViewModel by lazyViewModel()
    private val playerSharedViewModel by lazyInject<PlayerSharedViewModel>()
    private val playerOrchestrator by lazyInject<PlayerOrchestrator>()
    private val isMuteButtonVisible: Boolean by lazyInject(qualifier = "MUTE_BUTTON_VISIBILITY_QUALIFIER")
    private val playerMode: PlayerMode by lazyInject()
    private val urlValidator: UrlValidator by lazyInject()
    private val logger: Logger = get()
    private val errorReporter: FwErrorReporter by lazyInject()
    /**
     * True when the scope has no parent; onCreate, onViewCreated, onStart, onStop and onPause then
     * return early, so livestream and the views are never set up.
     */
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * Set by getLivestreamPlayer, cleared by stopLivestreamPlayer and onDestroyView; a non-null
     * value is reused rather than requested again.
     */
    private var livestreamPlayer: LivestreamPlayer? = null
    /**
     * Holds the start coroutine so a new StartLivestreamPlayer action cancels a start that is
     * still running.
     */
    private var playerJob: Job? = null
    private var keyboardUtils: KeyboardUtils? = null
    private lateinit var livestreamId: String
    private lateinit var livestream: Livestream
    /**
     * Holds the transcription collector; it is cancelled both when the player stops and when the
     * view is destroyed.
     */
    private var transcriptionJob: Job? = null

    /**
     * Assigned in initViews on each view creation; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    /**
     * Starts disabled so back presses reach the default handling; it is enabled only while the
     * shopping overlay is shown, which routes back to the overlay first.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() { shoppingOverlay.backButtonPressed() }
    }

    private val audioStateObservable: AudioStateObservable by lazyInject()
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()

    /**
     * The cast requires the host to be a FragmentActivity; any other context throws
     * ClassCastException here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the id exists before anything else runs; missing arguments
        // or a missing id stop creation with an IllegalArgumentException.
        livestreamId = arguments?.getString(LIVESTREAM_ID_ARG) ?: throw IllegalArgumentException(
            "Cannot proceed without livestream id!",
        )
        super.onCreate(savedInstanceState)

        if (initializationSkipped) return
        // The cast throws ClassCastException if the element stored under this id is not a
        // Livestream.
        livestream = get<BasicFeedElementRepository>().getFeedElementById(livestreamId) as Livestream

        // Registered here and removed in onDetach, so the listener lives for the whole attached
        // period rather than the view lifetime.
        setupAccessibilityListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without the container as parent, so the container argument is not used.
        _binding = FwLivestreamPlayerFragmentLiveBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (initializationSkipped) return
        // Obtained from the scope on each view creation and released in onDestroyView.
        keyboardUtils = get()
        initViews(binding = binding)
        // Tells the shared view model that the feed element state changed, before the collectors
        // below start.
        playerSharedViewModel.onUpdateFeedElementState()
        // Both collectors run in the view lifecycle scope, so they are cancelled when the view is
        // destroyed and restarted with the next view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { renderUiState(binding, it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { handleUiAction(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // When the last feed item matches this livestream on both livestream id and element
            // id, the close button is wired again with the current player; with no player yet the
            // item is skipped.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { feedItem ->
                if (feedItem.properties.livestreamId == livestream.id &&
                    feedItem.properties.elementId == livestream.elementId
                ) {
                    initCloseView(livestreamStateObservable = livestreamPlayer ?: return@collectLatest)
                }
            }
        }
        // mapLatest is used only for its side effect; only players that are multihost controllers
        // receive streamer updates, and startLivestreamPlayer pushes the current value once the
        // player arrives.
        viewModel.activeStreamers
            .mapLatest {
                val controller = (livestreamPlayer as? LivestreamMultihostController) ?: return@mapLatest
                controller.updateActiveStreamers(it)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Called last, after the state and action collectors are running, so anything the view
        // model emits in response is received.
        viewModel.onViewCreated()
    }

    override fun onStart() {
        super.onStart()
        if (initializationSkipped) return
        viewModel.onStart()
    }

    /**
     * Outside the compact story block the player stops on onStop; onPause below handles the
     * compact case, so each cycle reaches onStopped through one path.
     */
    override fun onStop() {
        super.onStop()
        if (initializationSkipped) return
        if (!isInCompactStoryBlockView()) {
            viewModel.onStopped()
        }
    }

    override fun onPause() {
        super.onPause()
        if (initializationSkipped) return
        // In the compact story block the stop happens earlier, on pause, instead of waiting for
        // onStop.
        if (isInCompactStoryBlockView()) {
            viewModel.onStopped()
        }
    }

    /**
     * Acts only when this livestream is the visible element and the configured mode is not already
     * full bleed. Entering PiP forces full bleed; leaving restores the configured mode, e.g.
     * FIT_MODE goes to FULL_BLEED_MODE on entry and back to FIT_MODE on exit.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        val currentPlayableId = playerSharedViewModel.visibleElementId.value
        if (currentPlayableId != livestream.elementId) return
        if (playerMode == PlayerMode.FULL_BLEED_MODE) return
        if (isInPictureInPictureMode) {
            setPlayerMode(PlayerMode.FULL_BLEED_MODE, binding.container)
        } else {
            setPlayerMode(playerMode, binding.container)
        }
    }

    /**
     * Jobs are cancelled before the player is destroyed so no coroutine keeps using it. The
     * binding is cleared last because the transcription view is reached through it.
     */
    override fun onDestroyView() {
        playerJob?.cancel()
        transcriptionJob?.cancel()
        transcriptionJob = null
        livestreamPlayer?.destroy()
        livestreamPlayer = null
        binding.liveTranscriptionView.destroy()
        keyboardUtils?.destroy()
        _binding = null
        super.onDestroyView()
    }

    override fun onNextVideoClicked() {
        viewModel.onNextClicked()
    }

    override fun onPreviousVideoClicked() {
        viewModel.onPreviousClicked()
    }

    /**
     * Removed before super.onDetach while requireContext still returns the context; the back
     * callback is removed last.
     */
    override fun onDetach() {
        removeAccessibilityListener()
        super.onDetach()
        onBackPressedCallback.remove()
    }

    /**
     * Decides whether the init methods below skip the interactive widgets and whether stopping
     * happens on pause or on stop.
     */
    private fun isInCompactStoryBlockView(): Boolean = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    /**
     * Order matters: the previous/next manager is created first, and the title bar reads
     * livestream, which onCreate has already loaded.
     */
    private fun initViews(binding: FwLivestreamPlayerFragmentLiveBinding) {
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initTitleBar(binding)
        initAnnouncement(binding)
        initChatComponents(binding)
        initShopping()
        initHeart(binding)
        initHighlightedProducts(binding)
        initChatMessageView()
        initPollView(binding)
        initQuestionView(binding)
        binding.btnEnterLivestream.setOnSingleClick {
            viewModel.onEnterLivestreamClicked()
        }
        binding.shoppingBag.setOnSingleClick {
            viewModel.onShoppingBagClicked()
        }
        enableClosingKeyboardWhenTapOutsideInput()
    }

    /**
     * Skipped in the compact story block, like the chat, poll, question, heart, highlighted
     * products and keyboard setup.
     */
    private fun initPipAwareContainer() {
        if (isInCompactStoryBlockView()) return
        binding.pipAwareContainer.init(embedInstanceId = embedInstanceId)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun enableClosingKeyboardWhenTapOutsideInput() {
        if (isInCompactStoryBlockView()) return
        // The catcher is shown only while the keyboard or the expanded message list is up. The
        // first touch-down clears input focus, collapses the message list and hides the catcher
        // again.
        binding.keyboardTouchCatcher.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                binding.chatInput.clearInputFocus()
                binding.messageListView.collapseView()
                binding.keyboardTouchCatcher.visibility = View.GONE
            }
            // Intercept just one gesture (the first) and return false to pass the rest of the gestures to underneath view.
            false
        }
        // A visible keyboard makes the catcher visible, so the next tap outside the input closes
        // it; the touch listener above does the hiding.
        keyboardUtils?.observerKeyboardStateChanges(requireActivity()) { keyboardVisible ->
            if (keyboardVisible) {
                binding.keyboardTouchCatcher.visibility = View.VISIBLE
            }
        }
    }

    private fun initChatMessageView() {
        if (isInCompactStoryBlockView()) return
        // Expanding the message list also shows the catcher, so a tap outside collapses it the
        // same way a tap outside the keyboard does.
        binding.messageListView.setOnChatMessageStateChangeListener(
            object : ChatMessagesView.ChatMessageUiStateChangeListener {
                override fun onExpandedStateChanged(isExpanded: Boolean) {
                    if (isExpanded) binding.keyboardTouchCatcher.visibility = View.VISIBLE
                }
            },
        )
    }

    private fun initPollView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        // Visibility changes are reported to the view model, which can then fold them into the UI
        // state.
        binding.pollView.init(
            isPermanent = false,
            onVisibilityChanged = { viewModel.onPollVisibilityChanged(it) },
        )
    }

    private fun initQuestionView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        binding.questionView.init(
            onVisibilityChanged = { viewModel.onQuestionVisibilityChanged(it) },
        )
    }

    private fun initChatComponents(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        // A send from either the text input or the emoji view is reported to the view model in the
        // same way.
        binding.chatInput.init { viewModel.onChatMessageSent() }
        binding.emojiView.init { viewModel.onChatMessageSent() }
        binding.messageListView.init()
        binding.chatInput.run {
            // Any focus change, gained or lost, hides the emoji panel as well as notifying the
            // view model.
            setOnFocusChangeListener { hasFocus ->
                viewModel.onChatInputFocusChanged(hasFocus = hasFocus)
                binding.emojiView.visibility = View.GONE
            }
            // Each emoji click flips the panel between VISIBLE and GONE.
            setOnEmojiClickListener {
                binding.emojiView.visibility = if (binding.emojiView.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
        binding.updateUsername.init()
        binding.pinnedMessage.init()
    }

    private fun initTitleBar(binding: FwLivestreamPlayerFragmentLiveBinding) {
        // GONE rather than INVISIBLE, so the hidden mute button takes no space in the title bar.
        binding.titleBar.muteToggle.visibility = if (isMuteButtonVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // A missing caption shows an empty title instead of failing.
        binding.titleBar.title.setTitle(title = livestream.trailer.caption.orEmpty())
        binding.titleBar.more.init()
        binding.titleBar.more.setOnClickListener {
            viewModel.onMoreClicked()
        }
        binding.titleBar.liveBadge.setBadgeType(LiveBadgeView.BadgeType.Live)
        binding.titleBar.viewerCount.init()
    }

    private fun initShopping() {
        // The overlay is handed this fragment's scope id so it can resolve its own dependencies
        // under it.
        shoppingOverlay.setParentScopeId(scope.scopeId)
        shoppingOverlay.setOnShoppingEventListener { viewModel.onShoppingEvent(it, livestream) }
        with(shoppingOverlay) {
            setOnDismissListener { viewModel.onShoppingClosed() }
            setOnShownListener { viewModel.onShoppingOpened() }
        }
        // These listeners keep the back callback enabled only while the overlay is shown.
        shoppingOverlay.setOnDismissListener { onBackPressedCallback.isEnabled = false }
        shoppingOverlay.setOnShownListener { onBackPressedCallback.isEnabled = true }
    }

    private fun initHeart(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        // Tuning passed to HeartView: a show frequency of 200 and hiding after 500 ms without
        // activity.
        val params = HeartView.Params(
            showFrequency = 200,
            hideAfterInactiveMs = 500,
        )
        binding.heart.init(params = params, onHeartShown = { viewModel.onHeartSent() })
    }

    private fun initHighlightedProducts(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        binding.highlightProducts.init { viewModel.onHighlightedProductClicked(it) }
    }

    private fun initAnnouncement(binding: FwLivestreamPlayerFragmentLiveBinding) {
        binding.announcement.init()
    }

    /**
     * Each state flag maps to VISIBLE or GONE, so hidden widgets free their space. Both swipe
     * containers follow isSwipeAllowed, and keepScreenOn is applied to the activity window when an
     * activity is attached.
     */
    internal fun renderUiState(binding: FwLivestreamPlayerFragmentLiveBinding, state: LiveUiState) {
        binding.btnEnterLivestream.visibility = if (state.isEnterBtnVisible) View.VISIBLE else View.GONE
        binding.titleBar.viewerCount.visibility = if (state.isTitleVisible) View.VISIBLE else View.GONE
        binding.heart.visibility = if (state.isHeartVisible) View.VISIBLE else View.GONE
        binding.chatInput.visibility = if (state.isChatInputVisible) View.VISIBLE else View.GONE
        binding.messageListView.visibility = if (state.isChatMessagesVisible) View.VISIBLE else View.GONE
        binding.pinnedMessage.visibility = if (state.isPinnedMessageVisible) View.VISIBLE else View.GONE
        binding.updateUsername.visibility = if (state.isUpdateNameVisible) View.VISIBLE else View.GONE
        binding.highlightProducts.visibility = if (state.isHighlightedProductsVisible) View.VISIBLE else View.GONE
        binding.pollView.visibility = if (state.isPollVisible) View.VISIBLE else View.GONE
        binding.questionView.visibility = if (state.isQuestionVisible) View.VISIBLE else View.GONE
        binding.shoppingBag.visibility = if (state.isShoppingBagVisible) View.VISIBLE else View.GONE
        binding.bottomButtonsContainer.visibility = if (state.isBottomButtonsVisible) View.VISIBLE else View.GONE
        binding.previousNextVideoLayout.nextVideoContainer.visibility =
            if (state.isSwipeAllowed) View.VISIBLE else View.GONE
        binding.previousNextVideoLayout.prevVideoContainer.visibility =
            if (state.isSwipeAllowed) View.VISIBLE else View.GONE
        binding.liveTranscriptionView.visibility =
            if (state.isLiveCaptionVisible) View.VISIBLE else View.GONE
        activity?.toggleKeepScreenOn(state.keepScreenOn)
    }

    /**
     * Written as a when expression, so the compiler checks that every LiveUiAction case is
     * handled.
     */
    internal fun handleUiAction(action: LiveUiAction) = when (action) {
        is LiveUiAction.StartLivestreamPlayer -> {
            if (action.startMuted) {
                // Muted before the player starts, so audio is already off when playback begins.
                audioStateObservable.mute()
            }
            startLivestreamPlayer(livestream = action.livestream)
        }

        LiveUiAction.StopLivestreamPlayer -> stopLivestreamPlayer()
        is LiveUiAction.PrepareShopping -> {
            // The overlay is tied to this fragment's lifecycle and child fragment manager.
            shoppingOverlay.prepare(products = action.products, lifecycle, childFragmentManager)
        }

        LiveUiAction.RequestShoppingHydration -> shoppingOverlay.requestHydration()
        is LiveUiAction.UpdateShoppingProducts -> shoppingOverlay.updateProducts(action.products)
        is LiveUiAction.ToggleProductSoldOut ->
            toggleProductSoldOut(productInternalId = action.productInternalId, isSoldOut = action.isSoldOut)

        is LiveUiAction.ShowShoppingOverlay -> shoppingOverlay.openProductList()
        is LiveUiAction.ShowShoppingProductDetails -> {
            shoppingOverlay.showProductDetails(action.product)
            // Enabling the callback here makes back close the product details before leaving the
            // page.
            onBackPressedCallback.isEnabled = true
        }
    }

    /**
     * Returns early when a player already exists. Every error leaves livestreamPlayer null, and
     * the caller stops on that null; only a missing module is also sent to the error reporter.
     */
    private suspend fun getLivestreamPlayer(livestream: Livestream) {
        if (livestreamPlayer != null) return
        when (val livestreamPlayerResult = playerOrchestrator.getLivestreamPlayer(livestream)) {
            is LivestreamPlayerFactoryResult.Success -> {
                livestreamPlayer = livestreamPlayerResult.livestreamPlayer
            }

            LivestreamPlayerFactoryResult.Error.MissingModule -> {
                errorReporter.report(error = LivestreamError.MissingLivestreamInitializer)
                logger.w("Livestream module is missing!")
            }

            LivestreamPlayerFactoryResult.Error.UnknownPayload,
            LivestreamPlayerFactoryResult.Error.InvalidPayload,
            LivestreamPlayerFactoryResult.Error.FetchSettingsError,
            LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl,
            -> {
                logger.w("Error initializing livestream! $livestreamPlayerResult")
            }
        }
    }

    private fun initPreviousNextVideoLayoutManager() {
        // No player view is passed; the manager gets repeat mode and TalkBack state as lambdas, so
        // it reads the current value at call time.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            fragment = this,
            feedId = livestream.id,
            playerView = null,
            repeatModeProvider = {
                playerSharedViewModel.repeatMode
            },
            accessibilityProvider = {
                requireContext().isTalkbackEnabled()
            },
            previousNextVideoBinding = binding.previousNextVideoLayout,
            nextPreviousVideoClickListener = this,
        )
    }

    /**
     * Runs in the fragment lifecycleScope, not the view lifecycle, and cancels the previous start
     * first, so only the latest start request continues.
     */
    private fun startLivestreamPlayer(livestream: Livestream) {
        playerJob?.cancel()
        playerJob = lifecycleScope.launch {
            getLivestreamPlayer(livestream = livestream)
            val livestreamPlayer = livestreamPlayer ?: return@launch
            // A player that is already streaming or still initializing is left alone, so repeated
            // start actions do not initialize or join twice.
            if (livestreamPlayer.isStreaming || livestreamPlayer.isInitializing) return@launch
            // Validation runs only when the player asks for it. A null URL and a URL still invalid
            // at the timeout both report InvalidPlaybackUrl and end the start.
            if (livestreamPlayer.isPlaybackUrlValidationRequired) {
                val playbackUrl = livestream.playbackUrl
                if (playbackUrl == null) {
                    logger.e("Invalid Livestream playback url!")
                    errorReporter.report(error = LivestreamError.InvalidPlaybackUrl)
                    return@launch
                }
                val isUrlValid = urlValidator.validateInLoopWithTimeout(
                    url = playbackUrl,
                    timeoutMillis = URL_VALIDATION_TIMEOUT_MILLIS,
                    attemptIntervalMillis = URL_VALIDATION_INTERVAL_MILLIS,
                )
                if (!isUrlValid) {
                    logger.e("Invalid Livestream playback url!")
                    errorReporter.report(error = LivestreamError.InvalidPlaybackUrl)
                    return@launch
                }
            }
            // The close button gets the player as its state source before the player is
            // initialized.
            initCloseView(livestreamPlayer)
            initLivestreamPlayer(livestreamPlayer)

            (livestreamPlayer as? LivestreamMultihostController)
                ?.updateActiveStreamers(viewModel.activeStreamers.value)

            // Collection runs in its own job, so stopping the player can cancel it without
            // cancelling playerJob.
            transcriptionJob = lifecycleScope.launch {
                startTranscriptionCollection(livestreamPlayer)
            }

            // The mute toggle is wired to this player and the shared audio state before the
            // channel is joined.
            binding.titleBar.muteToggle.init(livestreamPlayer, livestream.toPlayable(), audioStateObservable)
            // Only a successful join counts as started; WrongState, ErrorJoining and AlreadyJoined
            // all go to onLivestreamStartFailed with the result.
            when (val livestreamJoinResult = livestreamPlayer.joinChannel()) {
                is LivestreamJoinChannelResult.Success -> {
                    viewModel.onLivestreamStarted()
                }

                LivestreamJoinChannelResult.Error.WrongState,
                LivestreamJoinChannelResult.Error.ErrorJoining,
                LivestreamJoinChannelResult.Error.AlreadyJoined,
                -> viewModel.onLivestreamStartFailed(livestreamJoinResult)
            }
        }
    }

    /**
     * Called both on a player start and on a matching feed item, so the close button always
     * observes the current player's state.
     */
    private fun initCloseView(livestreamStateObservable: LivestreamStateObservable) {
        binding.titleBar.close.init(
            onClick = {
                viewModel.onCloseClicked()
            },
            onFullscreenClick = {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked)
            },
            playbackSource = CloseView.PlaybackSource.Livestream(livestreamStateObservable),
        )
    }

    private fun initLivestreamPlayer(livestreamPlayer: LivestreamPlayer) {
        // On success the returned scene view is put into the player view. WrongState is only
        // logged, while an engine failure is also reported.
        when (val initializationResult = livestreamPlayer.initialize(playerMode = playerMode)) {
            is LivestreamInitializationResult.Success -> {
                setupLivestreamPlayerView(
                    sceneView = initializationResult.livestreamView,
                )
            }

            LivestreamInitializationResult.Error.WrongState -> {
                logger.w("Wrong Livestream state!")
            }

            is LivestreamInitializationResult.Error.EngineFailed -> {
                errorReporter.report(error = LivestreamError.EngineFailed)
                logger.e("Livestream engine initialization failed!")
            }
        }
    }

    /**
     * Does nothing when no player exists or it is not initialized.
     */
    private fun stopLivestreamPlayer() {
        livestreamPlayer?.let { livestreamPlayer ->
            if (!livestreamPlayer.isInitialized) return
            // Stopping and destroying player in chain, which force @livestreamView (livestreamPlayerView) to
            // clear all its views
            when (livestreamPlayer.leaveChannel()) {
                // On WrongState the scene is not cleared and the player is not destroyed. The
                // player is kept in the field.
                LivestreamLeaveChannelResult.Error.WrongState -> {
                    // No-Op, just return.
                    return
                }

                // The scene is cleared before destroy so the player view drops the old scene views
                // before the player goes away.
                LivestreamLeaveChannelResult.Error.NotJoined,
                LivestreamLeaveChannelResult.Success,
                -> {
                    livestreamPlayerView.clearScene()
                    livestreamPlayer.destroy()
                }
            }
            // Reached only after a leave that did not hit WrongState, so the player and its
            // transcription job are dropped together.
            transcriptionJob?.cancel()
            transcriptionJob = null
            this.livestreamPlayer = null
        }
    }

    /**
     * Hides the progress indicator and shows the scene. debugText defaults to null.
     */
    private fun setupLivestreamPlayerView(sceneView: View, debugText: String? = null) {
        livestreamPlayerView.hideProgress()
        livestreamPlayerView.addToScene(view = sceneView)
        livestreamPlayerView.setDebugText(debugText)
        livestreamPlayerView.visibility = View.VISIBLE

        // FIT_MODE only clips the container to its outline; every other mode stretches it to full
        // screen.
        when (playerMode) {
            PlayerMode.FIT_MODE -> binding.container.clipToOutline = true
            else -> binding.container.makeFullScreen()
        }
    }

    /**
     * Only FIT_MODE gives a clipped fit layout; any other value is treated as full bleed. A null
     * player is skipped, but the container is still resized.
     */
    private fun setPlayerMode(playerMode: PlayerMode, constraintLayout: ConstraintLayout) {
        if (playerMode == PlayerMode.FIT_MODE) {
            livestreamPlayer?.setPlayerMode(PlayerMode.FIT_MODE)
            constraintLayout.clipToOutline = true
            constraintLayout.makeFitMode()
        } else {
            livestreamPlayer?.setPlayerMode(PlayerMode.FULL_BLEED_MODE)
            constraintLayout.clipToOutline = false
            constraintLayout.makeFullScreen()
        }
    }

    /**
     * The system service is looked up through requireContext, so this must run while the fragment
     * is attached.
     */
    private fun setupAccessibilityListener() {
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
            .addTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun removeAccessibilityListener() {
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
            .removeTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    /**
     * The same listener instance is passed to add and remove, so removal finds it. Each touch
     * exploration change launches a coroutine in the fragment lifecycleScope.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener { enabled ->
            lifecycleScope.launch { updateTalkbackMode(enabled) }
        }

    /**
     * Goes through the binding, so it is only valid while the view exists.
     */
    private fun toggleProductSoldOut(productInternalId: String, isSoldOut: Boolean) {
        binding.shoppingOverlay.toggleProductSoldOut(productInternalId, isSoldOut)
    }
}
