/*
 * Hosts one video in a pager as a shoppable player screen whose collaborators all come from a DI
 * scope keyed by the video id. When that scope has no parent scope, every lifecycle callback skips
 * its setup and uses only the base class behaviour. Otherwise onCreate loads the Video, and
 * onViewCreated builds the view model and wires the title bar, CTA, poll, question, caption and
 * gateway widgets. Playback is then driven by two action streams, one from the per-video view
 * model and one from the shared player view model. The poll and question panels share four flags
 * that decide which full panel and which mini buttons are shown.
 */
package com.zendevia.player.pager.videoplayer

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.common.product.Product
import com.zendevia.common.secondsToMillis
import com.zendevia.common.video.Badge
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragmentV2
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.pager.videoplayer.databinding.FwVideoPlayerVideoPlayerFragmentV2Binding
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import com.zendevia.player.player.Player
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Reads most of its widgets through the overridden properties so that the base class can reach
 * them. All of them go through binding, so they are valid only between onCreateView and
 * onDestroyView.
 */
class VideoPlayerFragmentV2 :
    BaseShoppableVideoPlayerFragmentV2() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FwVideoPlayerVideoPlayerFragmentV2Binding? = null
    /**
     * Poll and question each keep two flags: hasXContent decides whether the mini button is shown,
     * and isXVisible decides whether the full panel is shown. updateMiniViewsVisibility copies all
     * four flags onto the views.
     */
    private var isPollViewVisible = false
    private var hasPollContent = false
    private var isQuestionViewVisible = false
    private var hasQuestionContent = false
    /**
     * The scope is built from the video id read from the fragment arguments. Every provide call
     * and the view model key depend on it.
     */
    override val scope: DiScope by lazy {
        videoPlayerFeatureScope(getVideoId(), VideoPlayerVersion.V2)
    }
    /**
     * Each SynchronizedLazyImpl value is resolved from the scope on first read and then cached,
     * and provide throws if the qualifier is missing.
     */
    override val playId: String by SynchronizedLazyImpl({ provide<String>("playId") }, null)
    private val isPlayPauseButtonVisible: Boolean by SynchronizedLazyImpl(
        { provide<Boolean>("PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER") },
        null
    )
    private val subtitleHelper: SubtitleHelper by SynchronizedLazyImpl({ provide<SubtitleHelper>("") }, null)
    private val isShowFullscreenIcon: Boolean by SynchronizedLazyImpl(
        { provide<Boolean>("STORY_BLOCK_IS_SHOW_FULL_SCREEN_ICON_QUALIFIER") },
        null
    )
    private val reverseAudioControls: Boolean by SynchronizedLazyImpl(
        { provide<Boolean>("PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER") },
        null
    )
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by SynchronizedLazyImpl(
        { provide<StoryBlockCompactStateProvider>("") },
        null
    )
    /**
     * Takes the video's products when first read, so it needs video to be assigned already.
     */
    override val products: StateFlow<List<Product>> by lazy { MutableStateFlow(video.products.orEmpty()) }
    /**
     * Asks the orchestrator for a player for this video id, bound to videoPlayerView. It is
     * created on first read, which must come after onCreate and onCreateView.
     */
    override val player: Player by lazy {
        playerOrchestrator.getNewRegularPlayer(
            video.id,
            videoPlayerView
        )
    }
    /**
     * Assigned only in onCreate, and only when the scope has a parent.
     */
    private lateinit var video: Video

    /**
     * True when the scope has no parent scope. In that case onCreate, onViewCreated, onResume,
     * onPause and onDestroyView skip all of their own work.
     */
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    private val spacer: View
        get() = binding.titleBar.spacer

    internal val binding
        get() = _binding!!

    internal lateinit var viewModel: VideoPlayerViewModel

    override val feedElement: FeedElement
        get() = video

    override val feedElementId: String
        get() = video.id

    override val pipAwareConstraintLayout: PipAwareConstraintLayout
        get() = binding.pipAwareContainer

    override val productCardsView: HighlightProductsViewForVideoV2
        get() = binding.productCardsView

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView

    override val videoTitle: String
        get() = video.caption.orEmpty()

    /**
     * Returns null when the play/pause qualifier is false, so the base class gets no controller to
     * drive the button.
     */
    override val playPauseController: PlayPauseController?
        get() = if (isPlayPauseButtonVisible) {
            binding.btnPlayPause
        } else {
            null
        }

    override val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay

    override val closeView: CloseView
        get() = binding.titleBar.close

    override val titleView: TitleView
        get() = binding.titleBar.title

    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val subtitleToggle: SubtitleToggleView
        get() = binding.titleBar.subtitleToggle

    override val btnMore: MoreView
        get() = binding.titleBar.more

    override val container: ConstraintLayout
        get() = binding.container

    // Resolves a required dependency from the DI scope, failing when it is missing
    private inline fun <reified T : Any> provide(qualifier: String): T {
        val instance: Any? = scope.provideOrNull(createKey(qualifier, T::class.java), ParametersHolder())
        return instance as T? ?: throw IllegalStateException("No value found for type ${T::class.java}")
    }

    /**
     * Defers entirely to the base class; orientation work happens in onOrientationChanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no parent scope, video and viewModel stay unset, so nothing below may run.
        if (initializationSkipped) return

        // The factory receives the loaded video as a DI parameter. The ViewModel is stored under a
        // key derived from the scope id, so each video scope gets its own VideoPlayerViewModel in
        // this fragment's store.
        val viewModelKey = createKey("", VideoPlayerViewModel::class.java)
        val viewModelFactory =
            summonFactory(
                viewModelKey,
                ParametersHolder(
                    listOf(
                        DiParameter(video)
                    )
                )
            ) as ViewModelProvider.Factory
        viewModel =
            ViewModelProvider(this, viewModelFactory)[viewModelKey.getViewModelKey(scope.scopeId), VideoPlayerViewModel::class.java]

        // The CTA button gets the video duration after conversion by secondsToMillis, and is then
        // made visible.
        binding.ctaButton.onViewCreated(video.duration.secondsToMillis()).also {
            binding.ctaButton.visibility = View.VISIBLE
        }

        // The poll and question init callbacks call viewModel, so these must run after viewModel
        // is assigned.
        initQuestionView(binding)

        initPollView(binding)

        initMiniViews(binding)

        // initCaptionView sets the subtitle toggle's visibility, and the More button's visibility
        // is set next. Both must happen before setupAccessibility, which reads them to build the
        // traversal chain.
        initCaptionView(binding)

        btnMore.visibility =
            if (provide<Boolean>("PLAYER_SHOW_MORE_BUTTON")) View.VISIBLE else View.GONE

        // The view options' player UI: the title bar's buttons and caption, and the play/pause
        // button (hidden with its controller when the options hide it).
        val playerUi = provide<PlayerUiOption>("PLAYER_UI_OPTIONS")
        muteToggle.isVisible = provide<Boolean>("MUTE_BUTTON_VISIBILITY_QUALIFIER")
        muteToggle.setIcons(playerUi.muteButtonOption.muteIcon, playerUi.muteButtonOption.unmuteIcon)
        binding.btnPlayPause.isVisible = isPlayPauseButtonVisible
        binding.btnPlayPause.setIcons(playerUi.playbackButtonOption.playIcon, playerUi.playbackButtonOption.pauseIcon)
        closeView.setIcon(playerUi.closeButtonOption.icon)
        titleView.isVisible = playerUi.videoDetailsOption.showCaption
        btnMore.setIcon(playerUi.videoDetailsOption.buttonIcon)

        // The ad badge is set up only for videos whose badge is Badge.AD.
        if (video.badge == Badge.AD) {
            binding.adBadge.init(scope.scopeId)
        }

        setupAccessibility()

        subscribeToActions()

        subscribeToSharedViewModelActions()

        initGatewayView(binding)

        // Passing null makes configureVideoDisplay use the fragment's current screen orientation.
        // The call needs viewModel because it reads isFullScreen.
        configureVideoDisplay(binding, null)

        // Called last, after both action collectors have been launched.
        viewModel.onViewCreated()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (initializationSkipped) return

        // Looks the element up by the id from the arguments. The cast throws ClassCastException if
        // the element with that id is not a Video.
        video =
            provide<PlayerFeedElementRepository>("").getFeedElementById(getVideoId()) as Video
        setVideoCaption(video.caption)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        FwVideoPlayerVideoPlayerFragmentV2Binding.inflate(inflater, container, false)
            .also { _binding = it }
            .root

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        // When the page becomes visible, the poll panel is asked to expand again.
        viewModel.onVisibilityChanged(isVisible)
        if (isVisible) {
            binding.pollView.requestExpand()
        }
    }

    /**
     * Links the visible title-bar controls into one TalkBack order by setting traversalBefore on
     * each view and traversalAfter on the next. For example, with subtitles shown, normal audio
     * order, outside a compact story block and More visible, the order is play/pause, subtitle,
     * mute, close, More, then the next-video arrow.
     */
    private fun setupAccessibility() {
        fun setTraversalOrder(view: View, nextView: View) {
            view.accessibilityTraversalBefore = nextView.id
            nextView.accessibilityTraversalAfter = view.id
        }

        var lastVisibleAccessibleItem: View
        // With reversed audio controls, mute comes before subtitle, which matches the layout built
        // in initCaptionView.
        if (subtitleToggle.visibility == View.VISIBLE) {
            if (reverseAudioControls) {
                setTraversalOrder(binding.btnPlayPause, muteToggle)
                setTraversalOrder(muteToggle, subtitleToggle)
                lastVisibleAccessibleItem = subtitleToggle
            } else {
                setTraversalOrder(binding.btnPlayPause, subtitleToggle)
                setTraversalOrder(subtitleToggle, muteToggle)
                lastVisibleAccessibleItem = muteToggle
            }
        } else {
            setTraversalOrder(binding.btnPlayPause, muteToggle)
            lastVisibleAccessibleItem = muteToggle
        }
        // A compact story block without the fullscreen icon leaves close out of the chain; More is
        // still added when visible.
        if (storyBlockCompactStateProvider.isInCompactStoryBlockView && !isShowFullscreenIcon) {
            if (btnMore.visibility == View.VISIBLE) {
                setTraversalOrder(lastVisibleAccessibleItem, btnMore)
                lastVisibleAccessibleItem = btnMore
            }
        } else {
            setTraversalOrder(lastVisibleAccessibleItem, closeView)
            lastVisibleAccessibleItem = closeView
            if (btnMore.visibility == View.VISIBLE) {
                setTraversalOrder(lastVisibleAccessibleItem, btnMore)
                lastVisibleAccessibleItem = btnMore
            }
        }

        // The next-video arrow is linked only while the previous-video arrow is not visible.
        if (binding.previousNextVideoLayout.imgArrowPrevVideo.isVisible) return

        setTraversalOrder(lastVisibleAccessibleItem, binding.previousNextVideoLayout.imgArrowNextVideo)
    }

    private fun initCaptionView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        // Subtitle on/off and the two colours are required scope values; provide throws if any is
        // missing.
        val isSubtitleEnabled = provide<Boolean>("PLAYER_SHOW_SUBTITLE_QUALIFIER")
        val subtitleColor = provide<Int>("PLAYER_SUBTITLE_TEXT_COLOR_QUALIFIER")
        val subtitleBackgroundColor =
            provide<Int>("PLAYER_SUBTITLE_BACKGROUND_COLOR_QUALIFIER")
        binding.subtitleView.init(binding.videoPlayerView, isSubtitleEnabled)
        binding.subtitleView.setSubtitleColors(subtitleColor, subtitleBackgroundColor)

        // Rebuilds the title-bar constraints as the chain title, mute, subtitle, spacer. The old
        // start and end links of both toggles, and the title's end link, are cleared first so that
        // no old link is left to clash with the new ones.
        if (reverseAudioControls) {
            with(binding.titleBar.root) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                constraintSet.clear(muteToggle.id, ConstraintSet.START)
                constraintSet.clear(muteToggle.id, ConstraintSet.END)
                constraintSet.clear(subtitleToggle.id, ConstraintSet.START)
                constraintSet.clear(subtitleToggle.id, ConstraintSet.END)
                constraintSet.clear(titleView.id, ConstraintSet.END)
                constraintSet.connect(
                    subtitleToggle.id,
                    ConstraintSet.END,
                    binding.titleBar.spacer.id,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    subtitleToggle.id,
                    ConstraintSet.START,
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    muteToggle.id,
                    ConstraintSet.END,
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    muteToggle.id,
                    ConstraintSet.START,
                    binding.titleBar.title.id,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    spacer.id,
                    ConstraintSet.START,
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    binding.titleBar.title.id,
                    ConstraintSet.END,
                    muteToggle.id,
                    ConstraintSet.START
                )
                constraintSet.applyTo(this)
            }
        }

        // The toggle starts checked only when the helper has a current subtitle language that is
        // neither null nor empty.
        subtitleToggle.init(subtitleHelper.currentSubtitleLanguage.isNullOrEmpty().not())
        // Shown only when the video has at least one subtitle track and subtitles are enabled by
        // configuration.
        subtitleToggle.visibility =
            if (video.videoSubtitles.isEmpty().not() && isSubtitleEnabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // A tap first tracks the impression manually, then leaves the actual subtitle switch to
        // the shared view model. The result comes back as a SubtitleOpen or SubtitleClose action.
        subtitleToggle.setOnClickListener {
            onTrackImpressionEventManually()
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSubtitleClicked(feedElement = this.feedElement))
        }
    }

    private fun initGatewayView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        // The gateway view is set up only for videos that require an access code.
        if (!video.requiresAccessCode) return
        binding.gatewayView.init()
    }

    private fun initMiniViews(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        // Both mini buttons start hidden; the content callbacks in initPollView and
        // initQuestionView reveal them.
        binding.pollMiniView.visibility = View.GONE
        binding.questionMiniView.visibility = View.GONE

        binding.pollMiniView.setOnClickListener {
            togglePollView()
        }
        binding.questionMiniView.setOnClickListener {
            toggleQuestionView()
        }
    }

    private fun initPollView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        // When the poll reports content, it marks the poll as having content, opens the full panel
        // and asks it to expand. When it reports no content, it only closes the panel and leaves
        // hasPollContent as it was, so the mini button stays once content has been seen.
        binding.pollView.init(
            isPermanent = true,
            onVisibilityChanged = { hasContent ->
                if (hasContent) {
                    hasPollContent = true
                    isPollViewVisible = true
                    binding.pollView.requestExpand()
                } else {
                    isPollViewVisible = false
                }
                updateMiniViewsVisibility()
            },
            onPollAnswered = { interactionId, selectedOption ->
                viewModel.onPollAnswered(interactionId, selectedOption)
            }
        )
    }

    private fun initQuestionView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        // Question content works like poll content, except that nothing is expanded. Answering or
        // hiding the question clears hasQuestionContent, which hides the question mini button and,
        // if the poll has no content either, the whole header.
        binding.questionView.init(
            onOpened = { hasContent ->
                viewModel.onQuestionOpened(hasContent)
            },
            onVisibilityChanged = { hasContent ->
                if (hasContent) {
                    hasQuestionContent = true
                    isQuestionViewVisible = true
                } else {
                    isQuestionViewVisible = false
                    hasQuestionContent = false
                }
                updateMiniViewsVisibility()
            },
            onQuestionAnswered = { questionAnswerTracking ->
                viewModel.onQuestionInteractionAnswered(questionAnswerTracking)
                hasQuestionContent = false
                updateMiniViewsVisibility()
            }
        )
    }

    /**
     * Collection runs in the view lifecycle scope, so it stops when the view is destroyed and
     * restarts with each new view.
     */
    private fun subscribeToActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    is VideoPlayerViewModel.Action.Prepare -> {
                        // Repeat mode is chosen in order: story block auto-pause gives NONE, then
                        // an active TalkBack gives ONE, and otherwise the shared view model's mode
                        // is used.
                        videoPlayerView.repeatMode = when {
                            viewModel.isStoryBlockAutoPause -> RepeatMode.NONE
                            requireContext().isTalkbackEnabled() -> RepeatMode.ONE
                            else -> playerSharedViewModel.repeatMode
                        }
                        videoPlayerView.prepare(action.playable, action.playWhenReady)
                    }

                    VideoPlayerViewModel.Action.Start -> {
                        // A start request is dropped while the shopping overlay is open.
                        if (!isShoppingOpen) {
                            videoPlayerView.play()
                        }
                    }

                    VideoPlayerViewModel.Action.Pause -> {
                        videoPlayerView.pause()
                    }

                    VideoPlayerViewModel.Action.Resume -> {
                        videoPlayerView.resume()
                    }

                    is VideoPlayerViewModel.Action.SeekTo -> {
                        videoPlayerView.seekTo(action.position)
                    }

                    is VideoPlayerViewModel.Action.ReportVisibilityToCta ->
                        binding.ctaButton.onPlayerVisibilityChanged(action.isVisible)
                }
            }
        }
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    PlayerSharedViewModel.Action.ResumePlayer -> {
                        // ResumePlayer and EnterViewPort both forward the fragment's current
                        // visibility to the view model. ResumePlayerOnPIP does the same with the
                        // extra flag set to true.
                        viewModel.onResumed(isCurrentFragmentVisible)
                    }
                    PlayerSharedViewModel.Action.PausePlayer -> {
                        // calculatePlayingState runs before this branch pauses the player, the
                        // same order onPause uses.
                        calculatePlayingState(viewModel)
                        videoPlayerView.pause()
                    }

                    PlayerSharedViewModel.Action.ResumePlayerOnPIP -> {
                        viewModel.onResumed(isCurrentFragmentVisible, true)
                    }
                    PlayerSharedViewModel.Action.StartPlayer -> {
                        // StartPlayer plays only on the fragment that is currently visible, so the
                        // other pages in the pager ignore it.
                        if (isCurrentFragmentVisible) {
                            videoPlayerView.play()
                        }
                    }

                    PlayerSharedViewModel.Action.EnterViewPort -> {
                        viewModel.onResumed(isCurrentFragmentVisible)
                    }

                    is PlayerSharedViewModel.Action.SubtitleClose -> {
                        // Subtitle open and close only update the toggle's checked state; the
                        // subtitle view itself is not touched here.
                        subtitleToggle.onSubtitleChanged(false)
                    }

                    is PlayerSharedViewModel.Action.SubtitleOpen -> {
                        subtitleToggle.onSubtitleChanged(true)
                    }

                    PlayerSharedViewModel.Action.OnHandleLifecycleManuallyBreak -> {
                        // A manual impression is tracked only by the visible page.
                        if (isCurrentFragmentVisible) {
                            viewModel.onTrackImpressionEventManually()
                        }
                    }
                }
            }
        }
    }

    /**
     * Opening one full panel closes the other, so the poll and question panels are never both open
     * after a toggle. Closing leaves the content flags unchanged, so the mini buttons remain.
     */
    private fun togglePollView() {
        if (isPollViewVisible) {
            isPollViewVisible = false
            binding.pollView.visibility = View.GONE
        } else {
            isPollViewVisible = true
            binding.pollView.visibility = View.VISIBLE
            if (isQuestionViewVisible) {
                isQuestionViewVisible = false
                binding.questionView.visibility = View.GONE
            }
        }
        updateMiniViewsVisibility()
    }

    private fun toggleQuestionView() {
        if (isQuestionViewVisible) {
            isQuestionViewVisible = false
            binding.questionView.visibility = View.GONE
        } else {
            isQuestionViewVisible = true
            binding.questionView.visibility = View.VISIBLE
            if (isPollViewVisible) {
                isPollViewVisible = false
                binding.pollView.visibility = View.GONE
            }
        }
        updateMiniViewsVisibility()
    }

    private fun updateMiniViewsVisibility() {
        // The header container shows while at least one of poll or question has content.
        binding.headerViewContainer.isVisible = hasPollContent || hasQuestionContent

        binding.pollMiniView.isVisible = hasPollContent
        binding.questionMiniView.isVisible = hasQuestionContent

        binding.pollView.visibility = if (isPollViewVisible) View.VISIBLE else View.GONE
        binding.questionView.isVisible = isQuestionViewVisible
    }

    /**
     * With known positive sizes, the aspect ratio is width over height, for example 1920 by 1080
     * gives about 1.78. Otherwise it waits for the fragment view's ratio and skips the update if
     * that ratio is null.
     */
    private fun updatePollViewOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            val aspectRatio = parentWidth.toFloat() / parentHeight
            binding.pollView.onFragmentAspectRatioChanged(aspectRatio, parentWidth)
        } else {
            getViewAspectRatioWhenReady { aspectRatio ->
                if (aspectRatio != null) {
                    binding.pollView.onFragmentAspectRatioChanged(aspectRatio, parentWidth)
                }
            }
        }
    }

    /**
     * Unlike the poll and question versions, this one does nothing when either size is zero or
     * negative.
     */
    private fun updateProductCardsViewOrientation(
        parentWidth: Int = 0,
        parentHeight: Int = 0
    ) {
        if (parentWidth > 0 && parentHeight > 0) {
            val aspectRatio = parentWidth.toFloat() / parentHeight
            productCardsView.onFragmentAspectRatioChanged(aspectRatio, parentWidth)
        }
    }

    private fun updateQuestionViewOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            val aspectRatio = parentWidth.toFloat() / parentHeight
            binding.questionView.onFragmentAspectRatioChanged(aspectRatio, parentWidth)
        } else {
            getViewAspectRatioWhenReady { aspectRatio ->
                if (aspectRatio != null) {
                    binding.questionView.onFragmentAspectRatioChanged(aspectRatio, parentWidth)
                }
            }
        }
    }

    /**
     * Computes the playing state before the base class pauses. When initialization was skipped,
     * only the base class runs, because viewModel is unset.
     */
    override fun onPause() {
        if (initializationSkipped) {
            super.onPause()

            return
        }

        calculatePlayingState(viewModel)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (initializationSkipped) return

        // Resumes through the view model, which receives whether this page is the visible one.
        viewModel.onResumed(isCurrentFragmentVisible)
    }

    override fun onShoppingClosed() {
        super.onShoppingClosed()
        viewModel.onShoppingClosed()
    }

    override fun onShoppingOpen() {
        super.onShoppingOpen()
        viewModel.onShoppingOpen()
    }

    override fun onTrackImpressionEventManually() {
        viewModel.onTrackImpressionEventManually()
    }

    /**
     * The player is stopped and released before the binding is dropped, because videoPlayerView is
     * read through the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (initializationSkipped) return

        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null
    }

    /**
     * Re-fits the video first, then for product cards, question and poll it sends the orientation
     * change and then the new parent aspect ratio.
     */
    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) {
        configureVideoDisplay(binding, isPortrait)
        productCardsView.onScreenOrientationChanged()
        updateProductCardsViewOrientation(parentWidth, parentHeight)
        binding.questionView.onScreenOrientationChanged()
        updateQuestionViewOrientation(parentWidth, parentHeight)
        binding.pollView.onScreenOrientationChanged()
        updatePollViewOrientation(parentWidth, parentHeight)
    }

    private fun configureVideoDisplay(
        binding: FwVideoPlayerVideoPlayerFragmentV2Binding,
        isPortrait: Boolean?
    ) {
        // A null isPortrait falls back to the fragment's current screen orientation.
        val isScreenPortrait = isPortrait ?: isScreenPortrait()
        val isVerticalAspectRatio = video.isVerticalAspectRatio
        when {
            viewModel.isFullScreen -> {
                binding.apply {
                    // In full screen, a screen that matches the video's orientation re-initialises
                    // the normal player mode; a mismatch, such as a portrait screen with a
                    // horizontal video, switches to fit mode.
                    if (isScreenPortrait == isVerticalAspectRatio) {
                        reInitPlayerMode()
                    } else {
                        setPlayerFitMode()
                    }
                }
            }

            else -> {
                // Outside full screen, it waits for the view's aspect ratio. A ratio below 1, for
                // example 1080 by 1920 giving 0.5625, together with a non-vertical video switches
                // to fit mode; otherwise the mode is left unchanged.
                getViewAspectRatioWhenReady { aspectRatio ->
                    if (aspectRatio != null) {
                        binding.apply {

                            if (aspectRatio < 1f && !isVerticalAspectRatio) {
                                setPlayerFitMode()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Stores the video id and the parent DI scope id under the argument keys that this
         * fragment reads back when it builds its scope.
         */
        fun newInstance(videoId: String, parentScopeId: String) = VideoPlayerFragmentV2().apply {
            arguments = Bundle().apply {
                putString("VIDEO_ID_ARG", videoId)
                putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
            }
        }
    }
}
