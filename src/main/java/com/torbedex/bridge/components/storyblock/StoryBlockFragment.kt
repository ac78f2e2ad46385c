package com.torbedex.bridge.components.storyblock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.torbedex.bridge.components.base.FWBaseFragment
import com.torbedex.bridge.models.FWVideoFeedPropsModel
import com.torbedex.bridge.utils.FWGlobalDataUtil
import com.torbedex.bridge.utils.FWLogUtils
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.player.common.Playable
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.player.Player
import com.zendevia.storyblock.FeedLoadListener
import com.zendevia.storyblock.FeedLoadState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The SDK story block: loads the feed its props name, reports each FeedLoadState to the listener and plays the
 * first video of the feed.
 */
class StoryBlockFragment : FWBaseFragment() {
    var feedLoadListener: FeedLoadListener? = null
    var player: Player? = null
        private set
    private var loadJob: Job? = null
    private var loader: View? = null

    val videoFeedPropsModel: FWVideoFeedPropsModel
        get() = arguments?.getSerializable(ARG_PROPS) as? FWVideoFeedPropsModel ?: FWVideoFeedPropsModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return FrameLayout(context).apply {
            addView(VideoPlayerView(context).also { it.id = View.generateViewId() })
            addView(ProgressBar(context).also { loader = it })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val playerView = (view as ViewGroup).getChildAt(0) as VideoPlayerView
        val feed = GlobalDiScope.provide(
            createKey("", FeedRepository::class.java),
            ParametersHolder(listOf(DiParameter(videoFeedPropsModel.feedResource()))),
        )
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            report(FeedLoadState.Loading.INSTANCE)
            val result = feed.getFeedElements()
            loader?.visibility = View.GONE
            when (result) {
                FeedResult.Success -> feed.feedElements.value.firstOrNull()?.let {
                    report(FeedLoadState.FeedLoaded.INSTANCE)
                    play(playerView, feed, it)
                } ?: report(FeedLoadState.EmptyFeed.INSTANCE)
                FeedResult.EndOfFeed -> report(FeedLoadState.EndOfFeed.INSTANCE)
                is FeedResult.Error -> FWLogUtils.logError { "Story block feed failed: ${result.throwable}" }
            }
        }
    }

    private fun report(state: FeedLoadState) = feedLoadListener?.onFeedLoadStateChanged(state)

    private fun play(playerView: VideoPlayerView, feed: FeedRepository, element: FeedElement) {
        val video = element as? Video ?: return
        feed.setCurrentFeedElementIndex(video)
        player = GlobalDiScope.provide(
            createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java),
            ParametersHolder(listOf(DiParameter(playerView))),
        ).also { it.prepare(Playable(video.elementId, video.url), playWhenReady = isResumed) }
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onStop() {
        super.onStop()
        if (FWGlobalDataUtil.pauseWhenNotVisible) player?.pause()
    }

    override fun onDestroyView() {
        clearResources()
        loader = null
        super.onDestroyView()
    }

    /** Stops loading and releases the player. */
    fun clearResources() {
        loadJob?.cancel()
        loadJob = null
        player?.release()
        player = null
    }

    companion object {
        private const val ARG_PROPS = "fw_video_feed_props"

        fun newInstance(props: FWVideoFeedPropsModel) = StoryBlockFragment().apply { arguments = bundleOf(ARG_PROPS to props) }
    }
}
