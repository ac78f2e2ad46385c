/*
 * Shows a video poll as a view that either collapses to its prompt or expands into a list of
 * options or results, driven by PollViewModelForVideoV2. Callers must call init once a lifecycle
 * owner can be found; it records isPermanent, binds the DI scope, wires click listeners and starts
 * two coroutines, one collecting uiState to redraw the view and one collecting actions to notify
 * the host. Each expanded redraw picks the vote adapter or the result adapter and reapplies the
 * layout manager. The host reports aspect-ratio changes, which choose a two-column grid for
 * landscape or a single list for portrait and resize the container.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewPollV2Binding
import com.zendevia.player.common.widget.poll.videoPollFeatureScopeV2
import com.zendevia.uikit.R as UiKitR
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PollViewForVideoV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View
        get() = this
    /**
     * Built on first access and reads isPermanent at that moment, so isPermanent must be assigned
     * before anything touches scope or viewModel.
     */
    override val scope: DiScope by lazy { videoPollFeatureScopeV2(isPermanent) }

    /**
     * Inflated and attached to this layout during construction, so every child view exists before
     * init runs.
     */
    internal val binding = FwPlayerCommonViewPollV2Binding.inflate(LayoutInflater.from(context), this, true)

    private val holder = ParametersHolder()
    /**
     * The ViewModel is stored in the nearest ViewModelStoreOwner under a key that includes
     * scope.scopeId, so each DI scope gets its own instance. Creation throws if no owner is found.
     */
    internal val viewModel: PollViewModelForVideoV2 by SynchronizedLazyImpl({
        val key = createKey("", PollViewModelForVideoV2::class.java)
        val factory = summonFactory(key, holder) as ViewModelProvider.Factory
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
        ViewModelProvider(owner, factory).get(
            getViewModelKey(key, scope.scopeId),
            PollViewModelForVideoV2::class.java
        )
    }, null)

    /**
     * Each tapped option is passed to handleVote, which maps it back to an index in the current
     * state.
     */
    private val optionAdapter: PollOptionAdapterV2 = PollOptionAdapterV2 { handleVote(it) }
    /**
     * Created only the first time results are shown; NONE means no locking, so it is only read
     * from the main thread.
     */
    private val pollResultAdapter: PollResultAdapterV2 by lazy(LazyThreadSafetyMode.NONE) { PollResultAdapterV2() }


    private var hideModelJob: Job? = null
    internal var isVisible: Boolean = false
    private var isPermanent: Boolean = false


    private var isLandScape: Boolean = false
    /**
     * Holds the one decoration that has been added, so it can be removed before a new one is added
     * and spacing does not stack.
     */
    private var currentItemDecoration: RecyclerView.ItemDecoration? = null // Track the current decoration

    /**
     * Null when the RecyclerView has no adapter or one that is not a BasePollAdapter.
     */
    private val currentAdapter: BasePollAdapter<*>?
        get() = binding.pollRecyclerView.adapter as? BasePollAdapter<*>

    /**
     * The first tap collapses an expanded poll; a tap while already collapsed resets the poll
     * states instead.
     */
    private fun closeOrCollapse() {
        hideModelJob?.cancel()
        hideModelJob = null

        if (viewModel.uiState.value.isCollapsed) viewModel.resetStates()
        else viewModel.onCollapsedRequested()
    }

    /**
     * The width is truncated to whole pixels: a parent width of 1000 gives 934 in portrait and 431
     * in landscape.
     */
    private fun setContainerWidthByOrientation(parentWidth: Int) {
        val layoutParams = binding.container.layoutParams

        when (isLandScape) {
            true -> {
                layoutParams.width = (parentWidth * LANDSCAPE_WIDTH_RATIO).toInt()
                setGridLayout()
            }

            false -> {
                layoutParams.width = (parentWidth * PORTRAIT_WIDTH_RATIO).toInt()
                setLinearLayout()
            }
        }

        binding.container.layoutParams = layoutParams
    }

    private fun setGridLayout() {
        binding.pollRecyclerView.layoutManager = GridLayoutManager(context, 2)
        setGridSpacing(isGrid = true)
    }

    /**
     * Removing the old decoration first matters because showPollContent reapplies the layout on
     * every expanded state.
     */
    private fun setGridSpacing(isGrid: Boolean) {
        currentItemDecoration?.let {
            binding.pollRecyclerView.removeItemDecoration(it)
            currentItemDecoration = null
        }

        if (isGrid) {
            // Converts dp to pixels: with a density of 2.0, 8 dp becomes 16 px.
            val spacing = (Companion.GRID_SPACING_DP * resources.displayMetrics.density).toInt()
            val newDecoration = GridSpacingItemDecoration(2, spacing)
            binding.pollRecyclerView.addItemDecoration(newDecoration)
            currentItemDecoration = newDecoration
        }
    }

    private fun setLinearLayout() {
        binding.pollRecyclerView.layoutManager = LinearLayoutManager(context)
        setGridSpacing(isGrid = false)
    }

    /**
     * The prompt listener set here is replaced once a collapsed state arrives, after which tapping
     * the collapsed title requests expansion.
     */
    private fun setupView() {
        binding.pollRecyclerView.adapter = optionAdapter

        binding.closeOrCollapse.setOnClickListener {
            closeOrCollapse()
        }

        binding.titleCollapsed.setOnClickListener {
            viewModel.onPromptClicked()
        }
    }

    private fun setupViewModel(
        lifecycleOwner: LifecycleOwner,
        onVisibilityChanged: (isVisible: Boolean) -> Unit
    ) {
        // The collector lives as long as the owner's lifecycleScope, so the view redraws on every
        // state emission until that scope ends.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->

                if (isVisible != state.isVisible) onVisibilityChanged(state.isVisible)

                isVisible = state.isVisible

                if (state.isCollapsed) {
                    binding.apply {
                        expandContainer.visibility = GONE
                        titleCollapsed.text = state.prompt
                        titleCollapsed.visibility = VISIBLE
                        titleCollapsed.setOnClickListener {
                            viewModel.onExpandRequested()
                        }

                        closeOrCollapse.visibility = VISIBLE

                        // The layout-param change is posted to run later on the view's message
                        // queue rather than during the current collection.
                        closeOrCollapse.post {
                            (closeOrCollapse.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                // Collapsed: the button is centred vertically against the parent
                                // by pinning both top and bottom, with no top margin.
                                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                                topMargin = 0
                                closeOrCollapse.layoutParams = this
                            }
                        }

                        closeOrCollapse.setImageResource(R.drawable.fw_player_common__ic_close_dark)
                    }

                } else {
                    binding.apply {
                        expandContainer.visibility = VISIBLE

                        titleExpanded.text = state.prompt
                        titleCollapsed.visibility = GONE
                        // The button starts hidden (layout) and shows once a poll is bound.
                        closeOrCollapse.visibility = if (state.isVisible) VISIBLE else GONE

                        closeOrCollapse.post {
                            (closeOrCollapse.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                // Expanded: the bottom constraint is cleared so the button sits at
                                // the top with a padding margin.
                                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                                topMargin =
                                    resources.getDimensionPixelSize(UiKitR.dimen.fw__padding_10)
                                closeOrCollapse.layoutParams = this
                            }
                        }

                        closeOrCollapse.setImageResource(R.drawable.fw_player_common__ic_collapse)
                    }

                    // Only the expanded branch refreshes the list; a collapsed state leaves the
                    // last adapter contents untouched.
                    showPollContent(state.isTally)
                }
            }
        }
    }

    /**
     * Rebuilds an Interaction.Poll from the current state, with a null prompt becoming an empty
     * string. The adapter is swapped only when its type does not match showResult; otherwise the
     * new poll goes to the adapter already attached. The layout is reapplied afterwards so the
     * grid or list matches isLandScape.
     */
    internal fun showPollContent(showResult: Boolean) {
        val poll = Interaction.Poll(
            viewModel.uiState.value.id,
            viewModel.uiState.value.prompt ?: "",
            viewModel.uiState.value.options.map {
                Interaction.Poll.PollOption(
                    it.text,
                    it.isSelected,
                    it.tally
                )
            },
            viewModel.uiState.value.total
        )
        if (showResult && currentAdapter is PollOptionAdapterV2) {
            binding.pollRecyclerView.adapter = pollResultAdapter
            pollResultAdapter.submit(poll)
        } else if (!showResult && currentAdapter is PollResultAdapterV2) {
            binding.pollRecyclerView.adapter = optionAdapter
            optionAdapter.submit(poll)
        } else {
            currentAdapter?.submit(poll)
        }

        if (isLandScape) {
            setGridLayout()
        } else {
            setLinearLayout()
        }
    }

    fun handleVote(option: Interaction.Poll.PollOption) {
        // Options are matched by text, so the first option with that text wins; if none matches,
        // indexOfFirst gives -1 and that index is passed on.
        val optionIndex = viewModel.uiState.value.options.indexOfFirst { it.text == option.text }
        viewModel.onPollOptionClicked(optionIndex)
    }

    private fun observeUiAction(
        lifecycleOwner: LifecycleOwner,
        onVisibilityChanged: (isVisible: Boolean) -> Unit = {},
        onPollAnswered: (pollId: String, optionText: String) -> Unit = { _, _ -> }
    ) {
        // Runs alongside the uiState collector; a HidePoll action reports invisibility directly,
        // and other actions are ignored.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actions.collect { uiAction ->
                when (uiAction) {
                    is PollViewModelForVideoV2.Action.PollAnswered -> onPollAnswered(uiAction.interactionId, uiAction.selectedOption)
                    is PollViewModelForVideoV2.Action.HidePoll -> onVisibilityChanged(false)
                    else -> {}
                }
            }
        }
    }

    /**
     * Must run while the view can reach a lifecycle owner, otherwise requireNotNull throws.
     * isPermanent is set before the DI binding and the ViewModel are first used, because the lazy
     * scope reads it once.
     */
    fun init(
        isPermanent: Boolean,
        onVisibilityChanged: (isVisible: Boolean) -> Unit = {},
        onPollAnswered: (pollId: String, optionText: String) -> Unit = { _, _ -> }
    ) {
        val lifecycleOwner = requireNotNull(findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }

        this.isPermanent = isPermanent

        bindDiToViewLifecycle()
        setupView()
        setupViewModel(lifecycleOwner, onVisibilityChanged)
        observeUiAction(lifecycleOwner, onVisibilityChanged, onPollAnswered)
    }

    fun onScreenOrientationChanged() {
        // Intentionally left empty
    }

    /**
     * A ratio above 1.0 counts as landscape; exactly 1.0 stays portrait. The container width and
     * layout are recomputed on every call, even when the orientation is unchanged.
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int) {
        val landscapeLocal = aspectRatio > 1.0f
        if (landscapeLocal != isLandScape) {
            isLandScape = landscapeLocal
        }

        setContainerWidthByOrientation(parentWidth)
    }

    fun requestExpand() {
        viewModel.onExpandRequested()
    }

    /**
     * Splits the spacing between the two columns and adds it above every row after the first, with
     * nothing on the outer edges.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // With a span of 2 and 16 px spacing, position 0 gets right 8, position 1 gets left 8,
            // and positions 2 and up also get a top of 16.
            val position = parent.getChildAdapterPosition(view)

            // Add horizontal spacing
            if (position % spanCount == 0) {
                outRect.left = 0
                outRect.right = spacing / 2
            } else {
                outRect.left = spacing / 2
                outRect.right = 0
            }

            if (position >= spanCount) {
                outRect.top = spacing
            }

            outRect.bottom = 0
        }
    }

    companion object {
        /**
         * Grid spacing in dp; the two ratios are fractions of the parent width used for the
         * container in each orientation.
         */
        private const val GRID_SPACING_DP = 8
        private const val PORTRAIT_WIDTH_RATIO: Float = 0.9348837f
        private const val LANDSCAPE_WIDTH_RATIO: Float = 0.43133047f
    }
}
