/*
 * Hosts the player for one livestream. It reads the livestream id from its arguments and builds a
 * lazy DI scope from it. It then fetches the Livestream from the feed repository in that scope
 * and, while started, swaps a Live, Replay or Trailer child fragment into its container as the
 * view model's mode flow emits. The scope depends on livestreamId, so the id must be assigned
 * before anything reads scope. When the scope has no parent, onCreate, onViewCreated and
 * onDestroyView return early, so livestream stays unassigned and no mode flow is collected.
 */
package com.zendevia.player.pager.livestreamplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.common.feed.Livestream
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLivestreamBinding
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamViewModel
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveFragment
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayFragment
import com.zendevia.player.pager.livestreamplayer.internal.trailer.TrailerFragment
import kotlinx.coroutines.launch

class LivestreamFragment : ScopeAwareFragment() {
    private lateinit var livestreamId: String
    private lateinit var livestream: Livestream

    // Setup is skipped when the scope has no parent scope.
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * Built on first access from livestreamId; reading it before onCreate assigns the id throws
     * UninitializedPropertyAccessException.
     */
    override val scope: DiScope by lazy { livestreamScope(livestreamId) }

    /**
     * Holds the child last passed to setFragment, which the mode collector checks so it does not
     * rebuild a child of the same kind.
     */
    internal var currentFragment: Fragment? = null

    internal fun setFragment(fragment: Fragment) {
        currentFragment = fragment

        childFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    private var _binding: FwLivestreamPlayerFragmentLivestreamBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any other access throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * The store key combines the type key with scope.scopeId, so the instance is tied to this
     * livestream's scope rather than only to its class.
     */
    internal val viewModel: LivestreamViewModel by SynchronizedLazyImpl({
        val key = createKey("", LivestreamViewModel::class.java)
        val factory = summonFactory(this, key, ParametersHolder()) as ViewModelProvider.Factory
        ViewModelProvider(this, factory)
            .get(getViewModelKey(key, scope.scopeId), LivestreamViewModel::class.java)
    })

    companion object {
        private const val LIVESTREAM_ID_ARG = "livestream_id_arg"

        // Both ids go into the arguments Bundle, which the framework keeps when it recreates the
        // fragment.
        fun newInstance(livestreamId: String, parentScopeId: String): LivestreamFragment {
            val args = Bundle().apply {
                putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                putString(LIVESTREAM_ID_ARG, livestreamId)
            }

            return LivestreamFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing argument makes requireNotNull throw IllegalArgumentException with the message
        // below.
        livestreamId = requireNotNull(arguments?.getString(LIVESTREAM_ID_ARG)) {
            "Cannot proceed without Livestream id!"
        }
        super.onCreate(savedInstanceState)

        // Reading initializationSkipped builds the scope here if nothing has read it yet.
        if (initializationSkipped) return

        val parametersHolder = ParametersHolder()
        val key = createKey("", BasicFeedElementRepository::class.java)
        // A scope with no repository binding gives null, which is turned into an
        // IllegalStateException.
        val repository = scope.provideOrNull(key, parametersHolder)
            ?: throw IllegalStateException("No value found for type " + BasicFeedElementRepository::class.java)

        // If the id is unknown or the element is not a Livestream, the safe cast gives null and
        // setup fails.
        livestream = (repository.getFeedElementById(livestreamId) as? Livestream)
            ?: throw IllegalArgumentException("Cannot proceed without Livestream!")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FwLivestreamPlayerFragmentLivestreamBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (initializationSkipped) return
        // When setup was skipped, these references are left untouched.
        _binding = null
        // Without this reset, a recreated view would keep the old reference, and the type check
        // would skip re-adding a child to the new container.
        currentFragment = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (initializationSkipped) return

        lifecycleScope.launch {
            // Collection stops on stop and starts again on start. The type checks below keep
            // repeated modes from replacing the child already shown.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.livestreamModeFlow
                    .collect { mode ->
                        when (mode) {
                            is LivestreamViewModel.Mode.Live -> {
                                if (currentFragment !is LiveFragment) {
                                    LiveFragment.newInstance(scope.scopeId, mode.livestream.elementId)
                                        .let(::setFragment)
                                }
                            }

                            is LivestreamViewModel.Mode.Replay -> {
                                if (currentFragment !is ReplayFragment) {
                                    ReplayFragment.newInstance(scope.scopeId, mode.livestream.elementId)
                                        .let(::setFragment)
                                }
                            }

                            is LivestreamViewModel.Mode.Trailer -> {
                                if (currentFragment !is TrailerFragment) {
                                    // The trailer child gets mode.livestream.id, while the other
                                    // two get elementId.
                                    TrailerFragment.newInstance(scope.scopeId, mode.livestream.id).let(::setFragment)
                                }
                            }
                        }
                    }
            }
        }
    }
}
