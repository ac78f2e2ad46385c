package com.torbedex.bridge.components.storyblock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.torbedex.bridge.models.FWVideoFeedPropsModel
import com.torbedex.bridge.utils.FWLogUtils
import com.zendevia.common.feed.FeedElement
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.storyblock.FeedLoadListener
import com.zendevia.storyblock.FeedLoadState
import com.zendevia.storyblock.databinding.FwStoryBlockStoryblockViewBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The SDK story block: loads the feed its props name, reports each FeedLoadState to the listener and, once the feed
 * has items, shows it in the player pager, in compact story-block mode, from the first item. Its scope gives the
 * pager the loaded feed (whose end, when the pager pages onto its last item, is reported) and the compact state.
 */
class StoryBlockFragment : ScopeAwareFragment() {
    override val scope = DefaultDiScope()
    var feedLoadListener: FeedLoadListener? = null
    private var loadJob: Job? = null

    val videoFeedPropsModel: FWVideoFeedPropsModel
        get() = arguments?.getSerializable(ARG_PROPS) as? FWVideoFeedPropsModel ?: FWVideoFeedPropsModel()

    private val feed: FeedRepository by lazy {
        GlobalDiScope.provide(
            createKey("", FeedRepository::class.java),
            ParametersHolder(listOf(DiParameter(videoFeedPropsModel.feedResource()))),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var endReached = false
        var endReported = false
        var currentId: String? = null
        // Reported once, when the viewer is on the feed's last item and no page follows it (on the main thread).
        fun reportEnd() {
            if (endReached && !endReported && currentId != null && currentId == feed.feedElements.value.lastOrNull()?.elementId) {
                endReported = true
                report(FeedLoadState.EndOfFeed.INSTANCE)
            }
        }
        scope.module {
            // The pager pages on through the story block's feed; paging onto its last item is reported once.
            singleProvide(FeedRepository::class.java) {
                object : FeedRepository by feed {
                    override suspend fun getMoreFeedElements(): FeedResult = feed.getMoreFeedElements().also {
                        if (it == FeedResult.EndOfFeed) lifecycleScope.launch { endReached = true; reportEnd() }
                    }

                    override fun setCurrentFeedElementIndex(feedElement: FeedElement) {
                        feed.setCurrentFeedElementIndex(feedElement)
                        currentId = feedElement.elementId
                        reportEnd()
                    }
                }
            }
            singleProvide(StoryBlockCompactStateProvider::class.java) { StoryBlockCompactStateProvider { true } }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FwStoryBlockStoryblockViewBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FwStoryBlockStoryblockViewBinding.bind(view)
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            report(FeedLoadState.Loading.INSTANCE)
            val result = feed.getFeedElements()
            binding.loader.visibility = View.GONE
            when (result) {
                FeedResult.Success -> if (feed.feedElements.value.isEmpty()) report(FeedLoadState.EmptyFeed.INSTANCE) else {
                    report(FeedLoadState.FeedLoaded.INSTANCE)
                    // The feed may arrive after the host saved its state; a re-created story block loads it again.
                    childFragmentManager.beginTransaction().replace(
                        binding.container.id,
                        PlayerPagerFragment.newInstance(PlayerPagerFragment.arguments(videoFeedPropsModel.feedResource(), 0)),
                    ).commitNowAllowingStateLoss()
                }
                FeedResult.EndOfFeed -> report(FeedLoadState.EndOfFeed.INSTANCE)
                is FeedResult.Error -> FWLogUtils.logError { "Story block feed failed: ${result.throwable}" }
            }
        }
    }

    private fun report(state: FeedLoadState) = feedLoadListener?.onFeedLoadStateChanged(state)

    /** Stops loading; the pager releases its players when it is removed with this fragment. */
    fun clearResources() {
        loadJob?.cancel()
        loadJob = null
    }

    override fun onDestroyView() {
        clearResources()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_PROPS = "fw_video_feed_props"

        fun newInstance(props: FWVideoFeedPropsModel) = StoryBlockFragment().apply { arguments = bundleOf(ARG_PROPS to props) }
    }
}
