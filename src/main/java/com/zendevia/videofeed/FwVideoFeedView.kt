/*
 * Loads a paged feed from a FeedRepository and shows it as cards in a RecyclerView laid out per
 * ViewOptions. init builds the layout manager and the repository, then calls refresh. refresh and
 * loadMore each launch one job that hands its result to onResult. onResult resubmits the
 * repository's whole element list minus ads, moves the view state and reports errors to the error
 * listener. Scrolling to within a few items of the end triggers loadMore, and reattaching resumes
 * a cancelled load. A card tap reports the item and opens the player pager at its position.
 */
package com.zendevia.videofeed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.secondsToMillis
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.error.FwErrorListener
import com.zendevia.error.videofeed.VideoFeedError
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.uikit.isAd
import com.zendevia.videofeed.databinding.FwVideoFeedListItemGridBinding
import com.zendevia.videofeed.databinding.FwVideoFeedListItemHorizontalBinding
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.TitleOption
import com.zendevia.viewoptions.ViewOptions
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The video feed view: the feed of the options' feed resource from the SDK's server, as a
 * horizontal list or a grid of cards. A tap on a card tells the click listener and opens the player
 * pager at that item; scrolling near the end loads the next page.
 */
class FwVideoFeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), VideoFeedController {
    private val recyclerView = FireworkRecyclerView(context, null)
    /**
     * Holds defaults until init; the adapter reads the layout and title options from it at every
     * create and bind.
     */
    private var viewOptions = ViewOptions.Builder().build()
    /**
     * Null until init, and refresh and loadMore do nothing while it is.
     */
    private var repository: FeedRepository? = null
    private var itemClickListener: FeedItemClickListener? = null
    private var errorListener: FwErrorListener? = null
    private var stateListener: FeedViewStateListener? = null
    /**
     * The one running load: refresh cancels it before starting its own, and loadMore starts none
     * while it is active.
     */
    private var loadJob: Job? = null
    /**
     * Set by an EndOfFeed result to stop loadMore, and cleared only by refresh.
     */
    private var endOfFeed = false
    private val adapter = FeedAdapter()

    var state: FeedViewState = FeedViewState.Loading
        private set

    /**
     * Resolved once on first use; if it is null, thumbnails record their URL but load nothing.
     */
    private val imageLoader: ImageLoader? by lazy {
        GlobalDiScope.provideOrNull(createKey("", ImageLoader::class.java), ParametersHolder())
    }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                // With 20 items and a threshold of 3, loading starts once position 17 or later is
                // visible. This fires on every scroll step, and loadMore's guards drop the
                // repeats.
                if (manager.findLastVisibleItemPosition() >= adapter.itemCount - LOAD_MORE_THRESHOLD) loadMore()
            }
        })
    }

    /**
     * The column count matters only for the grid. Each call resolves a new repository for the
     * options' feed resource and starts over from the first page.
     */
    fun init(viewOptions: ViewOptions) {
        this.viewOptions = viewOptions
        val layout = viewOptions.layoutOption
        recyclerView.layoutManager = when (layout.feedLayout) {
            LayoutOption.FeedLayout.GRID -> GridLayoutManager(context, layout.columnCount)
            LayoutOption.FeedLayout.HORIZONTAL -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        layout.backgroundColor?.let(::setBackgroundColor)
        repository = GlobalDiScope.provide(
            createKey("", FeedRepository::class.java),
            ParametersHolder(listOf(DiParameter(viewOptions.baseOption.feedResource))),
        )
        refresh()
    }

    val items: List<FeedElement> get() = adapter.currentList

    private var fallbackScope: CoroutineScope? = null

    /**
     * This is the view tree's lifecycle scope when a lifecycle owner is found. Otherwise it is a
     * MainScope created once and reused until the view detaches.
     */
    private val scope: CoroutineScope
        get() = findViewTreeLifecycleOwner()?.lifecycleScope
            ?: fallbackScope ?: MainScope().also { fallbackScope = it }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A load cancelled while detached, for example by the fallback scope's cancel, is
        // restarted: the first page while the state is still Loading, else the next page.
        if (loadJob?.isCancelled == true) {
            if (state == FeedViewState.Loading) refresh() else loadMore()
        }
    }

    override fun onDetachedFromWindow() {
        // Only the fallback scope is cancelled here; a lifecycle scope ends with its owner.
        fallbackScope?.cancel()
        fallbackScope = null
        super.onDetachedFromWindow()
    }

    override fun refresh() {
        val repository = repository ?: return
        // Cancelling first keeps a stale result from landing after the new one, and clearing
        // endOfFeed lets paging restart.
        loadJob?.cancel()
        endOfFeed = false
        setState(FeedViewState.Loading)
        loadJob = scope.launch(Dispatchers.Main) {
            onResult(repository.getFeedElements(), repository, firstPage = true)
        }
    }

    private fun loadMore() {
        val repository = repository ?: return
        if (endOfFeed || loadJob?.isActive == true) return
        loadJob = scope.launch(Dispatchers.Main) {
            onResult(repository.getMoreFeedElements(), repository, firstPage = false)
        }
    }

    private fun onResult(result: FeedResult, repository: FeedRepository, firstPage: Boolean) {
        // The list comes from the repository's accumulated elements, not from the result, so it
        // holds every page loaded so far with ads removed. It is submitted on errors too.
        val elements = repository.feedElements.value.filterNot { it.isAd() }
        adapter.submitList(elements)
        when (result) {
            // A successful load with no elements left after filtering counts as an empty feed.
            FeedResult.Success -> setState(if (elements.isEmpty()) FeedViewState.EmptyFeed else FeedViewState.LoadData)
            FeedResult.EndOfFeed -> {
                endOfFeed = true
                setState(if (elements.isEmpty()) FeedViewState.EmptyFeed else FeedViewState.EndOfFeed)
            }
            is FeedResult.Error -> {
                // An UnknownHostException becomes NO_INTERNET_CONNECTION and anything else
                // UNKNOWN. firstPage picks the error type, and the state's message falls back to
                // the exception's class name.
                val cause = if (result.throwable is UnknownHostException) VideoFeedError.Cause.NO_INTERNET_CONNECTION else VideoFeedError.Cause.UNKNOWN
                errorListener?.onFwError(
                    if (firstPage) VideoFeedError.LoadingFirstPageFailed(result.throwable.message, cause)
                    else VideoFeedError.LoadingNextPageFailed(result.throwable.message, cause),
                )
                setState(FeedViewState.Error(result.throwable.message ?: result.throwable.javaClass.simpleName))
            }
        }
    }

    private fun setState(state: FeedViewState) {
        this.state = state
        stateListener?.onLoadStateChanged(state)
    }

    override fun setOnFeedItemClickListener(listener: FeedItemClickListener) {
        itemClickListener = listener
    }

    override fun setOnErrorListener(listener: FwErrorListener) {
        errorListener = listener
    }

    override fun setOnFeedViewStateListener(listener: FeedViewStateListener) {
        stateListener = listener
    }

    private fun onItemClicked(element: FeedElement, index: Int) {
        val duration = when (element) {
            is Video -> element.duration
            is Livestream -> element.duration
            else -> null
        }
        // Only videos and livestreams carry a duration; other elements pass null to
        // secondsToMillis.
        itemClickListener?.onItemClicked(FeedItemClickListener.FeedItem(element.elementId, element.elementCaption, index, duration.secondsToMillis()))
        val playerOption = viewOptions.playerOption
        // The pager gets the feed resource and the tapped index, plus the player, ad, CTA-delay
        // and ad-badge options, so it opens at that item of the same feed.
        context.startActivity(
            PlayerPagerActivity.intent(
                context,
                PlayerPagerFragment.arguments(
                    viewOptions.baseOption.feedResource, index, playerOption.showMoreButton, playerOption.showSubtitles, viewOptions.adOption,
                    playerOption.playerUiOption, viewOptions.ctaOption.ctaDelaySeconds, viewOptions.adBadgeOption,
                ),
            ),
        )
    }

    /**
     * The binding is kept untyped; onBindViewHolder tells the two layouts apart by type.
     */
    private class Holder(val binding: Any, root: android.view.View) : RecyclerView.ViewHolder(root)

    private inner class FeedAdapter : ListAdapter<FeedElement, Holder>(object : DiffUtil.ItemCallback<FeedElement>() {
        /**
         * Identity is the element id, and contents use the elements' own equality.
         */
        override fun areItemsTheSame(oldItem: FeedElement, newItem: FeedElement) = oldItem.elementId == newItem.elementId
        override fun areContentsTheSame(oldItem: FeedElement, newItem: FeedElement) = oldItem == newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val inflater = LayoutInflater.from(parent.context)
            // The layout is chosen from the options when the holder is created.
            return if (viewOptions.layoutOption.feedLayout == LayoutOption.FeedLayout.GRID) {
                FwVideoFeedListItemGridBinding.inflate(inflater, parent, false).let { Holder(it, it.root) }
            } else {
                FwVideoFeedListItemHorizontalBinding.inflate(inflater, parent, false).let { Holder(it, it.root) }
            }
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val element = getItem(position)
            // A null showFeedTitle counts as showing the title.
            val showTitle = viewOptions.titleOption.showFeedTitle != false
            val binding = holder.binding
            // Both bindings are read into the same four views; any other binding type leaves the
            // holder unbound.
            val (title, thumbnail, liveBadge, adBadge) = when (binding) {
                is FwVideoFeedListItemGridBinding -> listOf(binding.includeTitle.title, binding.thumbnail, binding.liveBadge, binding.adBadge)
                is FwVideoFeedListItemHorizontalBinding -> listOf(binding.includeTitle.title, binding.thumbnail, binding.liveBadge, binding.adBadge)
                else -> return
            }
            (title as android.widget.TextView).text = element.elementCaption
            title.isVisible = showTitle
            // The view options' title style; TitleOption's defaults where unset (a background colour before the drawable).
            val style = viewOptions.titleOption
            title.setTextColor(style.feedTitleTextColor ?: TitleOption.DEFAULT_FEED_TEXT_COLOR)
            // A background colour wins over a drawable. The drawable, or the default one, is
            // copied through its constant state so each title gets its own instance. A drawable
            // without a constant state leaves no background.
            title.background = style.feedTitleBackgroundColor?.let(::ColorDrawable)
                ?: (style.feedTitleBackgroundDrawable ?: TitleOption.DEFAULT_FEED_TEXT_BACKGROUND_DRAWABLE).constantState?.newDrawable()
            // An unset size or padding leaves the layout's value, and padding is the same on all
            // four sides.
            style.feedTitleTextSize?.let { title.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
            title.maxLines = style.feedTitleTextNumberOfLines ?: TitleOption.DEFAULT_FEED_TEXT_NUMBER_OF_LINES
            style.feedTitleTextPadding?.let { title.setPadding(it, it, it, it) }
            title.typeface = style.feedTitleTextTypeface ?: TitleOption.DEFAULT_FEED_TITLE_TYPEFACE
            (thumbnail as com.zendevia.uikit.FireworkImageView).load(element.elementVideoPosterUrl, imageLoader)
            (liveBadge as LiveBadgeView).setBadgeType(
                when ((element as? Livestream)?.status?.name) {
                    "ACTIVE", "PAUSED" -> LiveBadgeView.BadgeType.Live
                    "REPLAY" -> LiveBadgeView.BadgeType.Replay
                    else -> LiveBadgeView.BadgeType.None
                },
            )
            adBadge.isVisible = element.isAd()
            holder.itemView.contentDescription = element.elementCaption
            // The position is read at tap time, so it stays right after items move without a
            // rebind.
            holder.itemView.setOnClickListener { onItemClicked(element, holder.bindingAdapterPosition) }
        }
    }

    companion object {
        /**
         * How many items before the end of the list a visible position starts loading the next
         * page.
         */
        private const val LOAD_MORE_THRESHOLD = 3
    }
}
