/*
 * Hosts the feed as a vertical pager of page fragments and fills the DI scope those pages draw on.
 * onCreate reads the arguments, builds the element repository over the feed repository, the
 * websocket service and a lazy loader, and registers it together with the shared view model, the
 * orchestrator, the mute state and the player options. onViewCreated attaches the adapter, starts
 * collecting the shared view model's pager actions and gives the opened index to the presenter,
 * which is built with this fragment as its view. initialize loads the first feeds, jumps once to
 * the opened page, and from then on each shown page updates the repository and the shared view
 * model and can trigger loading more.
 */
package com.zendevia.player.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.ads.ImaAdsRepository
import com.zendevia.ads.OptionsAdSettingsRepository
import com.zendevia.common.PlayerMode
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.locale.DefaultLocaleProvider
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.datatracking.internal.utility.FeedResourceInfoProvider
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.feed.websocket.NoFeedWebSocketService
import com.zendevia.logger.LogcatLogger
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.pager.databinding.FwPlayerPagerFragmentPlayerPagerBinding
import com.zendevia.player.pager.internal.PlayerFeedElementRepository
import com.zendevia.player.pager.internal.PlayerFeedResult
import com.zendevia.player.pager.internal.PlayerPagerFragmentPresenter
import com.zendevia.player.pager.internal.PlayerPagerFragmentView
import com.zendevia.player.pager.internal.adapter.PlayerPagerAdapter
import com.zendevia.player.pager.internal.lazy.DefaultLazyLoader
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheet
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.uikit.util.impressions.RecyclerViewItemsImpressionsTracker
import com.zendevia.utility.getSerializableCompat
import com.zendevia.viewoptions.ImmersiveParam
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The player pager: the feed's elements one per vertical page, starting at the opened one. Its DI
 * scope is the parent of each page's scope and gives the pages the element repository, the shared
 * view model, the player orchestrator, the shared mute state and the player settings.
 */
class PlayerPagerFragment : ScopeAwareFragment(), PlayerPagerFragmentView {
    /**
     * Each page gets this scope's id through the adapter, so this scope has to exist before any
     * page does.
     */
    override val scope = DefaultDiScope()
    /**
     * Built with this fragment as its view; onViewCreated hands it the opened index.
     */
    private val presenter = PlayerPagerFragmentPresenter(this)
    private var _binding: FwPlayerPagerFragmentPlayerPagerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!
    /**
     * Set in onCreate. The scope hands out this same instance both as PlayerFeedElementRepository
     * and as BasicFeedElementRepository.
     */
    internal lateinit var repository: PlayerFeedElementRepository
    lateinit var playerSharedViewModel: PlayerSharedViewModel
        private set
    private lateinit var orchestrator: PlayerOrchestrator
    /**
     * Null outside the view's lifetime. Then onPageShown returns early, and ScrollToNext sees a
     * bound of -1, so nothing moves.
     */
    private var adapter: PlayerPagerAdapter? = null
    /**
     * Stays the never-compact default unless the scope provides one. close and the scope
     * registration both use whatever ends up here.
     */
    private var compactState = StoryBlockCompactStateProvider { false }
    /**
     * Registered only after the first list is committed, so the jump to the opened page does not
     * reach it.
     */
    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) = onPageShown(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // A missing or null argument falls back to the discovery feed. The same resource goes to
        // the feed repository's parameters, the element repository and the info provider.
        val feedResource = args.getSerializableCompat<FeedResource>(ARG_FEED_RESOURCE) ?: FeedResource.Discovery
        // A story block hosting the pager gives it the feed it loaded and its compact state.
        val feedRepository = scope.provide(createKey("", FeedRepository::class.java), ParametersHolder(listOf(DiParameter(feedResource))))
        // When the scope has no provider, the default one is kept.
        compactState = scope.provideOrNull(createKey("", StoryBlockCompactStateProvider::class.java), ParametersHolder()) ?: compactState
        // A null ad option in the arguments becomes a builder default. The ad settings, the IMA
        // ads repository and the lazy loader all work from it.
        val adOption = args.getSerializableCompat<AdOption>(ARG_AD_OPTION) ?: AdOption.Builder().build()
        val adSettings: AdSettingsRepository = OptionsAdSettingsRepository(adOption)
        val ads: AdsRepository = ImaAdsRepository(adSettings)
        // Without a websocket service in the scope, NoFeedWebSocketService is used.
        val webSocket = scope.provideOrNull(createKey("", FeedWebSocketService::class.java), ParametersHolder()) ?: NoFeedWebSocketService
        // The lazy loader gets FIRST_NEXT_ITEM_SIZE (2), the feed repository and both ad
        // repositories.
        repository = PlayerFeedElementRepository(feedRepository, feedResource, webSocket, DefaultLazyLoader(FIRST_NEXT_ITEM_SIZE, feedRepository, ads, adSettings), LogcatLogger())
        playerSharedViewModel = PlayerSharedViewModel(repository)
        // Built over this scope and released in onDestroy.
        orchestrator = PlayerOrchestrator(scope)
        val showMore = args.getBoolean(ARG_SHOW_MORE, true)
        val showSubtitles = args.getBoolean(ARG_SHOW_SUBTITLES, true)
        // provideOrNull gives a nullable Boolean, and comparing it with true turns a missing value
        // into false. So playback starts unmuted unless the flag is present and true.
        val launchMuted = scope.provideOrNull(createKey("PLAYER_LAUNCH_MUTED_QUALIFIER", Boolean::class.java), ParametersHolder()) == true
        val playerUi = args.getSerializableCompat<PlayerUiOption>(ARG_PLAYER_UI) ?: PlayerUiOption.Builder().build()
        val adBadge = args.getSerializableCompat<AdBadgeOption>(ARG_AD_BADGE) ?: AdBadgeOption.Builder().build()
        // These registrations must be in place before the adapter creates pages in onViewCreated,
        // because the pages take them from this scope. singleProvide hands out one instance per
        // key, while factoryProvide builds a new one on each request.
        scope.module {
            singleProvide(PlayerFeedElementRepository::class.java) { repository }
            singleProvide(BasicFeedElementRepository::class.java) { repository }
            singleProvide(PlayerSharedViewModel::class.java) { playerSharedViewModel }
            singleProvide(PlayerOrchestrator::class.java) { orchestrator }
            // A single mute state shared by every page, starting muted when launchMuted is true.
            singleProvide(AudioStateObservable::class.java) { AudioStateObservable(launchMuted) }
            singleProvide(PlayerMode::class.java) { PlayerMode.FULL_BLEED_MODE }
            singleProvide(StoryBlockCompactStateProvider::class.java) { compactState }
            singleProvide(ImmersiveParam::class.java, "STORY_BLOCK_IMMERSIVE_PARAM") { ImmersiveParam() }
            singleProvide(FeedResourceInfoProvider::class.java) { FeedResourceInfoProvider(feedResource) }
            singleProvide(LocaleProvider::class.java) { DefaultLocaleProvider }
            factoryProvide(KeyboardUtils::class.java) { KeyboardUtils() }
            // Values a caller passes override the defaults. Without them the tracker uses a
            // threshold of 100 and a duration of 1000 ms.
            factoryProvide(RecyclerViewItemsImpressionsTracker::class.java) { params ->
                RecyclerViewItemsImpressionsTracker(
                    params.getOrNull(Int::class.java, "IMPRESSION_VISIBILITY_PERCENTAGE_THRESHOLD_QUALIFIER") ?: 100,
                    params.getOrNull(Long::class.java, "IMPRESSION_DURATION_MILLIS_QUALIFIER") ?: 1000L,
                )
            }
            // Both button-visibility flags come from playerUi, which itself defaults to a builder
            // default.
            singleProvide(Boolean::class.java, "PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER") { playerUi.playbackButtonOption.isVisible }
            singleProvide(Boolean::class.java, "MUTE_BUTTON_VISIBILITY_QUALIFIER") { playerUi.muteButtonOption.isVisible }
            singleProvide(PlayerUiOption::class.java, "PLAYER_UI_OPTIONS") { playerUi }
            // Bundle.getLong gives 0 when the key is absent. arguments() stores the delay in
            // seconds, so ctaDelaySeconds = 3 reaches the pages as 3.
            singleProvide(Long::class.java, "CTA_DELAY_QUALIFIER") { args.getLong(ARG_CTA_DELAY) }
            singleProvide(AdOption::class.java) { adOption }
            singleProvide(AdBadgeOption::class.java) { adBadge }
            // Fixed for the pager: no full-screen icon and no reversed audio controls.
            singleProvide(Boolean::class.java, "STORY_BLOCK_IS_SHOW_FULL_SCREEN_ICON_QUALIFIER") { false }
            singleProvide(Boolean::class.java, "PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER") { false }
            singleProvide(Boolean::class.java, "PLAYER_SHOW_MORE_BUTTON") { showMore }
            singleProvide(Boolean::class.java, "PLAYER_SHOW_SUBTITLE_QUALIFIER") { showSubtitles }
            // Subtitles are white text on a transparent background.
            singleProvide(Int::class.java, "PLAYER_SUBTITLE_TEXT_COLOR_QUALIFIER") { android.graphics.Color.WHITE }
            singleProvide(Int::class.java, "PLAYER_SUBTITLE_BACKGROUND_COLOR_QUALIFIER") { android.graphics.Color.TRANSPARENT }
        }
    }

    /**
     * Keeps the binding in _binding for the view's lifetime; onDestroyView clears it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FwPlayerPagerFragmentPlayerPagerBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the child fragment manager and the view's lifecycle, so the pages belong to this
        // fragment's view. It also passes this scope's id, which each page receives as its parent
        // scope id.
        adapter = PlayerPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, scope.scopeId)
        binding.playerPagerView.pager.adapter = adapter
        // Collected on the view lifecycle scope, so collection stops when the view is destroyed
        // and onPagerAction never touches a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.pagerActionFlow.collect { onPagerAction(it) }
        }
        // A missing index reads as 0.
        presenter.onCreate(requireArguments().getInt(ARG_INDEX))
    }

    /**
     * Gets the index to open. Any result other than Success closes the pager.
     */
    override fun initialize(position: Int) {
        binding.playerPagerView.showLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val result = repository.getFeeds(position)
            binding.playerPagerView.showLoading(false)
            // The loader is hidden before the check, so it also disappears on failure;
            // return@launch ends the coroutine right after close().
            if (result !is PlayerFeedResult.Success) return@launch close()
            // Only the first non-empty list carries the opened index. Later lists just update the
            // pages.
            var first = true
            repository.playerFeedElementsFlow.collect { list ->
                if (list.isEmpty()) return@collect
                // For example, a first list of 5 with currentIndexFlow at 2 gives start = 2, and
                // every later list gives -1.
                val start = if (first) repository.currentIndexFlow.value else -1
                first = false
                // The callback runs only once the differ has made the list current, so
                // setCurrentItem indexes into the new list.
                adapter?.submitList(list) {
                    // The pages are told which one is shown only from the opened one on.
                    if (start < 0) return@submitList
                    // Jumps without animation.
                    binding.playerPagerView.pager.setCurrentItem(start, false)
                    binding.playerPagerView.pager.registerOnPageChangeCallback(pageCallback)
                    // Called directly because the callback was registered after the jump and so
                    // never saw it.
                    onPageShown(start)
                }
            }
        }
    }

    /**
     * Returns early when there is no adapter or the position is outside the current list.
     */
    private fun onPageShown(position: Int) {
        val element = adapter?.items?.getOrNull(position) ?: return
        repository.setPlayingIndex(position)
        // The shared view model is told the element's id rather than the position.
        playerSharedViewModel.onVisibleElementChanged(element.elementId)
        // Paging loads more: one element more each time the last one is reached.
        if (!repository.hasNext()) viewLifecycleOwner.lifecycleScope.launch { repository.getNextFeeds() }
    }

    /**
     * Handles actions that come through the shared view model; each one reads the pager from the
     * live binding.
     */
    private fun onPagerAction(action: PlayerSharedViewModel.PagerAction) {
        val pager = binding.playerPagerView.pager
        when (action) {
            // Close goes through the presenter instead of calling close() directly.
            PlayerSharedViewModel.PagerAction.Close -> presenter.onCloseButtonClicked()
            // Moves only within the list. With 5 items at page 4 the check 4 < 4 fails and nothing
            // happens. Assigning currentItem scrolls with animation and fires onPageSelected, so
            // onPageShown follows.
            PlayerSharedViewModel.PagerAction.ScrollToNext -> if (pager.currentItem < (adapter?.itemCount ?: 0) - 1) pager.currentItem += 1
            // At page 0 nothing happens.
            PlayerSharedViewModel.PagerAction.ScrollToPrevious -> if (pager.currentItem > 0) pager.currentItem -= 1
            is PlayerSharedViewModel.PagerAction.SwipeLock -> pager.isUserInputEnabled = !action.locked
            is PlayerSharedViewModel.PagerAction.ShowMoreMenu ->
                OptionMenuSheet.newInstance(action.subtitleLanguages, action.currentLanguage).show(childFragmentManager, OptionMenuSheet.TAG)
        }
    }

    /** The more menu's choice of subtitle language (null: off). */
    internal fun onSubtitleLanguageSelected(language: String?) = playerSharedViewModel.onSubtitleLanguageSelected(language)

    /**
     * Called when the first load fails and through the view interface. Outside a compact story
     * block it finishes the hosting activity, if there is one.
     */
    override fun close() {
        // Inside a story block the host's activity is not the pager's to close.
        if (!compactState.isInCompactStoryBlockView()) activity?.finish()
    }

    /**
     * Unregisters first so no page event reaches onPageShown during teardown. Detaching and
     * dropping the adapter then makes any later onPageShown return early, and the binding is
     * cleared last because the steps above still use it.
     */
    override fun onDestroyView() {
        binding.playerPagerView.pager.unregisterOnPageChangeCallback(pageCallback)
        binding.playerPagerView.pager.adapter = null
        adapter = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * The orchestrator is created in onCreate and lives as long as the fragment, not its view, so
     * it is released here and not in onDestroyView.
     */
    override fun onDestroy() {
        orchestrator.releaseAll()
        super.onDestroy()
    }

    companion object {
        /**
         * Handed to DefaultLazyLoader in onCreate.
         */
        private const val FIRST_NEXT_ITEM_SIZE = 2
        /**
         * Keys written by arguments() and read back in onCreate and onViewCreated.
         */
        const val ARG_FEED_RESOURCE = "FEED_RESOURCE_ARG"
        const val ARG_INDEX = "INDEX_ARG"
        const val ARG_SHOW_MORE = "SHOW_MORE_ARG"
        const val ARG_SHOW_SUBTITLES = "SHOW_SUBTITLES_ARG"
        const val ARG_AD_OPTION = "AD_OPTION_ARG"
        const val ARG_PLAYER_UI = "PLAYER_UI_ARG"
        const val ARG_CTA_DELAY = "CTA_DELAY_ARG"
        const val ARG_AD_BADGE = "AD_BADGE_ARG"

        /**
         * The activity passes its intent extras here as the fragment's arguments.
         */
        fun newInstance(arguments: Bundle) = PlayerPagerFragment().apply { this.arguments = arguments }

        /** The pager's arguments: the feed, the opened index and the view options that reach its pages (the CTA delay in seconds). */
        fun arguments(
            feedResource: FeedResource, index: Int, showMore: Boolean = true, showSubtitles: Boolean = true, adOption: AdOption? = null,
            playerUi: PlayerUiOption? = null, ctaDelaySeconds: Long = 0, adBadge: AdBadgeOption? = null,
        ) = bundleOf(ARG_FEED_RESOURCE to feedResource, ARG_INDEX to index, ARG_SHOW_MORE to showMore, ARG_SHOW_SUBTITLES to showSubtitles,
            ARG_AD_OPTION to adOption, ARG_PLAYER_UI to playerUi, ARG_CTA_DELAY to ctaDelaySeconds, ARG_AD_BADGE to adBadge)
    }
}
