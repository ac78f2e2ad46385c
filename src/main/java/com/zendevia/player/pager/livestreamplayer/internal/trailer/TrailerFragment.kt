/*
 * Shows a livestream's trailer video inside the pager, giving the base player fragment the views
 * it drives and passing lifecycle events to a TrailerViewModel. onCreate looks up the Livestream
 * by id in a repository from the DI scope. onViewCreated starts collecting view-model actions that
 * prepare, play or pause the VideoPlayerView, and shared player actions that resume or pause it.
 * When the scope has no parent, most callbacks return early, so livestream is never set. onPause
 * records whether the trailer was playing, and onResume hands that flag back to the view model.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BasePlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLivestreamTrailerBinding
import com.zendevia.player.player.Player
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.launch

internal class TrailerFragment : BasePlayerFragment() {

    private var _binding: FwLivestreamPlayerFragmentLivestreamTrailerBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView clears _binding.
     */
    private val binding get() = _binding!!

    override fun getContainer() = binding.container

    override fun getPipAwareConstraintLayout(): PipAwareConstraintLayout = binding.pipAwareContainer

    override val closeView: CloseView
        get() = binding.titleBar.close

    override val playPauseController: PlayPauseController
        get() = binding.btnPlayPause

    override val btnMore: MoreView
        get() = binding.titleBar.more

    override val titleView: TitleView
        get() = binding.titleBar.title

    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override fun getVideoTitle(): String {
        // A null caption gives an empty title rather than null.
        return livestream.trailer.caption ?: ""
    }

    override fun getFeedElement(): FeedElement = livestream

    companion object {
        /**
         * Key under which newInstance stores the livestream id; onCreate reads it back through
         * getVideoId.
         */
        private const val TRAILER_ID_ARG = "trailer_id_arg"

        fun newInstance(
            parentScopeId: String,
            livestreamId: String
        ): TrailerFragment {
            return TrailerFragment().apply {
                val args =
                    Bundle().apply {
                        putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                        putSerializable(TRAILER_ID_ARG, livestreamId)
                    }
                arguments = args
            }
        }
    }

    /**
     * Resolved at construction; initializationSkipped only checks whether this scope has a parent.
     */
    override val scope: DiScope = getLivestreamTrailerScope()
    /**
     * When true, onCreate, onViewCreated, onResume and onDestroyView skip their work, and onPause
     * only calls super, so livestream stays unset.
     */
    private val initializationSkipped: Boolean
        get() {
            return scope.parentScope == null
        }
    /**
     * Built on first access with a DI-summoned factory; the store key combines the view-model key
     * with scopeId, so each scope id gets its own instance.
     */
    internal val viewModel: TrailerViewModel by SynchronizedLazyImpl<TrailerViewModel>({
        val key = createKey("", TrailerViewModel::class.java)
        val factory = summonFactory(this, key, ParametersHolder()) as ViewModelProvider.Factory
        ViewModelProvider(this, factory)
            .get(getViewModelKey(key, scope.scopeId), TrailerViewModel::class.java)
    }, null)

    /**
     * Assigned only in onCreate when initialization is not skipped; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var livestream: Livestream
    /**
     * Lazy because it needs livestream, which exists only after onCreate.
     */
    override val player: Player by lazy {
        playerOrchestrator.getNewRegularPlayer(livestream.elementId, videoPlayerView)
    }

    /**
     * Starts true, so an onResume with no earlier onPause treats the trailer as playing.
     */
    private var wasPlayingBeforeOnPause = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (initializationSkipped) return
        val key = createKey("", BasicFeedElementRepository::class.java)
        val repository = scope.provideOrNull(key, ParametersHolder())
            ?: error("No value found for type ${BasicFeedElementRepository::class.java}")
        // Throws ClassCastException if the element stored under this id is not a Livestream.
        livestream =
            repository.getFeedElementById(getVideoId(TRAILER_ID_ARG)) as Livestream
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (initializationSkipped) return
        // Must run before _binding is cleared, because videoPlayerView is read through binding.
        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FwLivestreamPlayerFragmentLivestreamTrailerBinding.inflate(
            LayoutInflater.from(context)
        )
        return binding.root
    }

    override fun onVisibilityChanged(visible: Boolean) {
        viewModel.onVisibilityChanged(visible)
    }

    override fun onPause() {
        if (initializationSkipped) return super.onPause()
        // True only when this trailer is the visible element and is playing; for example, if
        // another element's id is visible, it is false even while this player plays.
        wasPlayingBeforeOnPause =
            (livestream.id == playerSharedViewModel.visibleElementId.value) && player.isPlaying()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return
        viewModel.onResumed(isCurrentFragmentVisible(), wasPlayingBeforeOnPause)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return
        // lifecycleScope runs on the main dispatcher immediately, so collection starts before
        // viewModel.onViewCreated runs and stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect(::handleViewModelAction)
        }

        subscribeToSharedViewModelActions()
        viewModel.onViewCreated()
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        // Unlike onResume, this passes only visibility and no saved playing flag.
                        viewModel.onResumed(isCurrentFragmentVisible())
                    }

                    is PlayerSharedViewModel.Action.PausePlayer -> {
                        videoPlayerView.pause()
                    }
                }
            }
        }
    }

    private fun handleViewModelAction(action: TrailerViewModel.Action) {
        when (action) {
            is TrailerViewModel.Action.InitializeVideo -> {
                // Loops the trailer continuously.
                videoPlayerView.repeatMode = RepeatMode.ONE
                videoPlayerView.prepare(livestream.trailer.toPlayable(), false)
            }

            is TrailerViewModel.Action.PauseVideo -> videoPlayerView.pause()
            is TrailerViewModel.Action.PlayVideo -> videoPlayerView.play()
        }
    }
}
