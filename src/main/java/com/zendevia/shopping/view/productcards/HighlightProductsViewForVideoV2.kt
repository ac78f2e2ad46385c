/*
 * Shows a horizontal strip of product cards for a video, with a row of pill indicators marking the
 * card that takes the largest share of the visible width. init must run first: it stores the
 * products, binds DI, builds the RecyclerView and pills, starts impression tracking and collects
 * product updates. Scrolling flows through updateIndicator into setCurrentIndicator, while a pill
 * tap scrolls directly and sets isAutoScroll so the next scroll pass keeps the tapped selection.
 * onFragmentAspectRatioChanged switches card width, list width and pill sizing between portrait
 * and landscape, and impressions are sent once per product id until the view is hidden.
 */
package com.zendevia.shopping.view.productcards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.dpToPx
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.product.Product
import com.zendevia.datatracking.internal.utility.FeedResourceInfoProvider
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.imageloading.ImageLoader
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.ShoppingTheme
import com.zendevia.shopping.databinding.FwShoppingViewProductsV2Binding
import com.zendevia.shopping.internal.ShoppingImpl
import com.zendevia.shopping.internal.shared.ShoppingSharedViewModel
import com.zendevia.shopping.view.HorizontalSpaceItemDecoration
import com.zendevia.uikit.R
import com.zendevia.uikit.measureParentSizeAndExecute
import com.zendevia.uikit.util.impressions.RecyclerViewItemsImpressionsTracker
import kotlinx.coroutines.launch

internal class HighlightProductsViewForVideoV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    /**
     * The view exposed to the DI component is this FrameLayout itself, and init calls
     * bindDiToViewLifecycle before any lazyInject field below is read.
     */
    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * during construction.
     */
    private val binding =
        FwShoppingViewProductsV2Binding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Assigned only in init; this list stays the source for pill count, sizing thresholds and
     * impression lookup even after productUpdates submits new items to the adapter.
     */
    private lateinit var products: List<Product>
    /**
     * Created in initializeRecyclerView; pill taps, accessibility focus and the orientation
     * methods all use it, so they must not run before init.
     */
    private lateinit var horizontalLayoutManager: LinearLayoutManager

    /**
     * Index of the selected pill; updateIndicator compares against it to skip redundant redraws.
     */
    private var currentPosition = DEFAULT_POSITION
    /**
     * Set by a pill tap so the posted block in onScrolled skips one updateIndicator pass; that
     * block clears it again on every pass.
     */
    private var isAutoScroll = false
    private var videoInfo: VideoInfo? = null
    /**
     * Starts as portrait and is reset to false in init; landscape only applies through
     * onFragmentAspectRatioChanged.
     */
    private var isLandScape: Boolean = false
    /**
     * Makes the first onFragmentAspectRatioChanged call apply sizing even when the orientation
     * matches the portrait default.
     */
    private var isInitialized: Boolean = false

    private val feedResourceInfoProvider: FeedResourceInfoProvider by lazyInject()
    private val shoppingImpl: ShoppingImpl by lazyInject()
    private val imageLoader: ImageLoader by lazyInject()
    private val localeProvider: LocaleProvider by lazyInject()
    private val shoppingSharedViewModel: ShoppingSharedViewModel by lazyInject()
    /**
     * The tracker gets its thresholds as qualified DI parameters: 100 for the visibility
     * percentage and 1000 ms for the duration.
     */
    private val recyclerViewItemsImpressionsTracker: RecyclerViewItemsImpressionsTracker by lazyInject(
        paramsHolder = ParametersHolder(
            listOf(
                DiParameter(IMPRESSION_VISIBILITY_PERCENTAGE, "IMPRESSION_VISIBILITY_PERCENTAGE_THRESHOLD_QUALIFIER"),
                DiParameter(IMPRESSION_DURATION_MILLIS, "IMPRESSION_DURATION_MILLIS_QUALIFIER"),
            ),
        ),
    )

    /**
     * Product ids already reported as impressions; cleared when the view becomes hidden, so a card
     * seen again afterwards is reported again.
     */
    private val trackedImpressions = mutableSetOf<String>()
    /**
     * Last index scrolled to because of accessibility focus, so repeated focus events on the same
     * card do not scroll again.
     */
    private var latestScrolledViewIndex = INVALID_INDEX

    /**
     * Null until initializeRecyclerView runs; later uses go through safe calls.
     */
    internal var productCardsAdapter: HighlightProductsAdapterForVideoV2? = null

    /**
     * Card clicks go to the shared view model and are not handled in this view.
     */
    private fun getProductCardsAdapter(theme: ShoppingTheme): HighlightProductsAdapterForVideoV2 {
        return HighlightProductsAdapterForVideoV2(
            imageLoader = imageLoader,
            theme = theme,
            onItemClick = { product -> shoppingSharedViewModel.onProductClicked(product) },
        )
    }

    /**
     * Rebuilds one pill per product with the first one selected, and sizes the pills only after
     * the parent width is measured.
     */
    private fun initIndicators() {
        binding.indicatorContainer.removeAllViews()

        // With no products the container stays empty and its visibility is left unchanged.
        if (products.isEmpty()) return

        measureParentSizeAndExecute(this) { parentWidth, _ ->
            val parentPadding =
                binding.indicatorContainer.paddingStart + binding.indicatorContainer.paddingEnd
            // Available width removes the container's horizontal padding and twice the normal
            // spacing dimension from the measured parent width.
            val availableWidth =
                parentWidth - parentPadding - resources.getDimensionPixelSize(R.dimen.fw__space_normal) * CONTAINER_MARGIN_MULTIPLIER

            val maxIndicatorWidth =
                resources.getDimensionPixelSize(com.zendevia.shopping.R.dimen.fw_shopping__highlight_product_indicator_max_width)
                    .toFloat()
            val indicatorMargin =
                resources.getDimensionPixelSize(R.dimen.fw__space_xxsmall) * INDICATOR_MARGIN_MULTIPLIER

            // Worked case with xxsmall spacing 2 px (margin 4) and max width 16: ten pills need
            // 200 px, so with 300 available each gets 16; with 155 available the integer division
            // gives 15, minus 4 is 11, and coerceAtLeast keeps it since it is above 4 times 2, which is 8.
            val indicatorWidth = if ((maxIndicatorWidth + indicatorMargin) * products.size <=
                availableWidth
            ) {
                maxIndicatorWidth
            } else {
                (availableWidth / products.size - indicatorMargin).coerceAtLeast(
                    (MIN_INDICATOR_WIDTH_MULTIPLIER * resources.getDimensionPixelSize(R.dimen.fw__space_xxsmall)).toInt(),
                )
            }

            // all indicator pills share the same width
            products.indices.forEach { index ->
                val indicator =
                    LayoutInflater.from(context)
                        .inflate(
                            com.zendevia.shopping.R.layout.fw_shopping__item_indicator,
                            binding.indicatorContainer,
                            false,
                        ) as ImageView

                indicator.layoutParams = indicator.layoutParams.apply {
                    width = indicatorWidth.toInt()
                    height =
                        resources.getDimensionPixelSize(com.zendevia.shopping.R.dimen.fw_shopping__highlight_product_indicator_height)
                }

                indicator.setImageResource(
                    if (index == 0) {
                        com.zendevia.shopping.R.drawable.fw_shopping__indicator_selected
                    } else {
                        com.zendevia.shopping.R.drawable.fw_shopping__indicator_unselected
                    },
                )
                // The flag is set before scrolling so the resulting onScrolled pass does not
                // recompute the selection; the tapped index is then selected in a post after the
                // scroll request.
                indicator.setOnClickListener {
                    isAutoScroll = true
                    horizontalLayoutManager.scrollToPositionWithOffset(index, SCROLL_OFFSET)
                    binding.highlightProductsView.post {
                        setCurrentIndicator(index)
                    }
                }
                binding.indicatorContainer.addView(indicator)
            }

            // Pills are shown only for more than two products in landscape or more than one in
            // portrait.
            val showIndicators = if (isLandScape) {
                products.size > LANDSCAPE_INDICATOR_THRESHOLD
            } else {
                products.size > PORTRAIT_INDICATOR_THRESHOLD
            }
            binding.indicatorContainer.visibility = if (showIndicators) View.VISIBLE else View.GONE
        }
    }

    private fun initializeRecyclerView() {
        with(binding.highlightProductsView) {
            horizontalLayoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
                reverseLayout = false
            }
            layoutManager = horizontalLayoutManager

            // Add item spacing
            addItemDecoration(HorizontalSpaceItemDecoration(dpToPx(ITEM_SPACING_DP, context)))

            // Each scroll callback posts its work, so the selection is computed after that frame's
            // layout; because the flag is cleared on every posted pass, only the first pass after
            // a tap is skipped.
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        binding.highlightProductsView.post {
                            if (!isAutoScroll) updateIndicator()
                            isAutoScroll = false
                        }
                    }
                },
            )

            productCardsAdapter = getProductCardsAdapter(
                shoppingImpl.shoppingViewOptions.value.theme,
            )
            adapter = productCardsAdapter
            // Items are mapped with the locale current at submit time.
            productCardsAdapter?.submitList(
                products.map {
                    it.toHighlightedItemForVideo(localeProvider.locale)
                },
            )
            // When a card gains accessibility focus it is scrolled to the start edge, once per
            // distinct index.
            productCardsAdapter?.setOnAccessibilityFocusListener { _, index ->
                if (latestScrolledViewIndex != index) {
                    latestScrolledViewIndex = index
                    horizontalLayoutManager.scrollToPositionWithOffset(index, SCROLL_OFFSET)
                }
            }
        }
    }

    /**
     * Selects the visible item with the largest fraction of its own width inside the RecyclerView
     * and moves the selected pill to it when it changed.
     */
    private fun updateIndicator() {
        val recyclerView = binding.highlightProductsView
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // The layout manager reports -1 when no item is laid out, and the selection stays as it
        // is.
        if (firstVisibleItemPosition == INVALID_INDEX) return

        var maxVisiblePercentage = 0f
        var mostVisibleItemPosition = firstVisibleItemPosition

        layoutManager.run {
            // walk back from the last visible item and keep the one with the largest visible share
            for (i in lastVisibleItemPosition downTo firstVisibleItemPosition) {
                // The walk stops at the first position that has no attached view.
                val view = findViewByPosition(i) ?: break
                // Example with a 1000 px RecyclerView and 300 px cards: a card spanning 800 to
                // 1100 shows 200 px, and one spanning -100 to 200 shows 200 - 0 = 200 px, both
                // 0.67.
                val width = if (view.right > recyclerView.width) {
                    recyclerView.width - view.left
                } else {
                    view.right - maxOf(MIN_VISIBILITY_LEFT, view.left)
                }

                val visiblePercentage = width.toFloat() / view.width
                // A strictly greater share replaces the pick, so on a tie the higher position
                // found first in the backward walk wins, except that position 0 takes a tie so the
                // first card is chosen at the list start.
                if (visiblePercentage > maxVisiblePercentage || (visiblePercentage == maxVisiblePercentage && i == 0)) {
                    maxVisiblePercentage = visiblePercentage
                    mostVisibleItemPosition = i
                }
                if (view.left > recyclerView.width) {
                    break
                }
            }
        }
        if (mostVisibleItemPosition != currentPosition) setCurrentIndicator(mostVisibleItemPosition)
    }

    /**
     * Clamps the position to the existing pill range and redraws every pill so only that one uses
     * the selected drawable.
     */
    private fun setCurrentIndicator(position: Int) {
        currentPosition = position.coerceIn(0, binding.indicatorContainer.childCount - 1)
        (0 until binding.indicatorContainer.childCount).forEach { i ->
            val indicator = binding.indicatorContainer.getChildAt(i) as ImageView
            indicator.setImageResource(
                if (i == currentPosition) {
                    com.zendevia.shopping.R.drawable.fw_shopping__indicator_selected
                } else {
                    com.zendevia.shopping.R.drawable.fw_shopping__indicator_unselected
                },
            )
        }
    }

    /**
     * Collects in the lifecycleScope of the view tree's LifecycleOwner and throws if none is
     * found, so init must run while this view is attached under an owner; collection is cancelled
     * when that owner is destroyed.
     */
    private fun observeProductUpdates() {
        val viewLifecycleOwner = ViewTreeLifecycleOwner.get(this@HighlightProductsViewForVideoV2)
        requireNotNull(viewLifecycleOwner) { "Cannot find LifecycleOwner" }
        viewLifecycleOwner.lifecycleScope.launch {
            shoppingSharedViewModel.productUpdates.collect { event ->
                val updatedProducts = event?.products ?: emptyList()
                // Null or empty events are ignored and the previous cards stay; the products field
                // itself is never replaced here.
                if (updatedProducts.isNotEmpty()) {
                    productCardsAdapter?.submitList(
                        updatedProducts.map { it.toHighlightedItemForVideo(localeProvider.locale) },
                    )
                }
            }
        }
    }

    /**
     * The tracker reports the positions it considers visible to sendImpressionsIfNew.
     */
    private fun setupImpressionsTracking() {
        recyclerViewItemsImpressionsTracker.init(
            binding.highlightProductsView,
            onVisibleItemsChanged = ::sendImpressionsIfNew,
        )
    }

    /**
     * Maps adapter positions to item ids and drops ids already reported, returning when none are
     * new; events are sent for ids that match a Product internalId in products, and all the new
     * ids are then recorded.
     */
    private fun sendImpressionsIfNew(impressionItemPositions: Set<Int>) {
        val impressions = impressionItemPositions
            .map { (binding.highlightProductsView.adapter as HighlightProductsAdapterForVideoV2).currentList[it].id }
            .filterNot { it in trackedImpressions }
            .takeIf { it.isNotEmpty() } ?: return

        impressions.mapNotNull { id ->
            products.find { it.internalId == id }
        }.forEach { product ->
            shoppingSharedViewModel.sendEvent(ShoppingEvent.ProductCardImpression(com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.ProductPayload(product)))
        }

        trackedImpressions.addAll(impressions)
    }

    /**
     * On down and move the parent is told not to intercept, keeping horizontal swipes in the
     * strip; for any other action the flag is set back to false, and interception itself uses the
     * default behaviour.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        parent.requestDisallowInterceptTouchEvent(
            e?.action == MotionEvent.ACTION_MOVE || e?.action == MotionEvent.ACTION_DOWN,
        )
        return super.onInterceptTouchEvent(e)
    }

    /**
     * The impression tracker is destroyed when the DI scope unbinds from this view.
     */
    override fun onScopeUnBinding() {
        recyclerViewItemsImpressionsTracker.destroy()
    }

    /**
     * An aspect ratio above 1 counts as landscape; after the first call nothing happens unless the
     * orientation flips. The width defaults to 0, which makes the card width fall back to its
     * minimum.
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, width: Int = 0) {
        val isCurrentlyLandscape = aspectRatio > 1.0f

        if (isCurrentlyLandscape == isLandScape && isInitialized) return
        if (!isInitialized) isInitialized = true

        isLandScape = isCurrentlyLandscape

        // Every applied change starts again from the first card before the sizes are recomputed.
        horizontalLayoutManager.scrollToPositionWithOffset(FIRST_ITEM_INDEX, SCROLL_OFFSET)
        setContainerWidthByOrientation(width)
    }

    /**
     * Example where 8 dp converts to 16 px on a 400 px container: portrait with one gap gives (400
     * - 16) / 1.5 = 256, landscape with two gaps gives (400 - 32) / 2.5 = 147; both are floored at
     * the dimension value read into minWidth.
     */
    private fun setContainerWidthByOrientation(containerWidth: Int) {

        val minWidth =
            resources.getDimensionPixelSize(com.zendevia.shopping.R.dimen.fw_shopping__highlight_product_width)
        val partialVisibleCount: Float =
            if (isLandScape) LANDSCAPE_ITEMS_TO_SHOW
            else PORTRAIT_ITEMS_TO_SHOW
        val gapCount = if (isLandScape) LANDSCAPE_GAP_COUNT
        else PORTRAIT_GAP_COUNT
        val calculatedTabItemWidth = maxOf(
            minWidth,
            ((containerWidth - dpToPx(ITEM_SPACING_DP, context) * gapCount) / partialVisibleCount).toInt()
        )

        val currentChildsListSize = products.size

        // In landscape, two or fewer products wrap content so the list does not stretch; every
        // other case matches the parent width.
        binding.highlightProductsView.layoutParams = binding.highlightProductsView.layoutParams.apply {
            width = if (isLandScape && currentChildsListSize <= LANDSCAPE_WRAP_CONTENT_THRESHOLD) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        // Posted so the adapter's new card width and the pill sizing run after the new layout
        // params are applied.
        binding.highlightProductsView.post {
            productCardsAdapter?.updateAdapterItemConfig(
                calculatedTabItemWidth,
                isLandScape
            )
            updateIndicatorsForOrientation()
        }
    }

    /**
     * Repeats the pill width calculation from initIndicators on the existing pills without
     * recreating or reselecting them; visibility is set at once, widths only after the parent is
     * measured.
     */
    private fun updateIndicatorsForOrientation() {
        if (products.isEmpty()) return

        val showIndicators =
            if (isLandScape) products.size > LANDSCAPE_INDICATOR_THRESHOLD else products.size > PORTRAIT_INDICATOR_THRESHOLD
        binding.indicatorContainer.visibility = if (showIndicators) View.VISIBLE else View.GONE

        if (showIndicators) {
            measureParentSizeAndExecute(this) { parentWidth, _ ->
                val parentPadding =
                    binding.indicatorContainer.paddingStart + binding.indicatorContainer.paddingEnd
                val availableWidth =
                    parentWidth - parentPadding - resources.getDimensionPixelSize(R.dimen.fw__space_normal) * CONTAINER_MARGIN_MULTIPLIER

                val maxIndicatorWidth =
                    resources.getDimensionPixelSize(com.zendevia.shopping.R.dimen.fw_shopping__highlight_product_indicator_max_width)
                        .toFloat()
                val indicatorMargin =
                    resources.getDimensionPixelSize(R.dimen.fw__space_xxsmall) * INDICATOR_MARGIN_MULTIPLIER

                val indicatorWidth =
                    if ((maxIndicatorWidth + indicatorMargin) * products.size <= availableWidth) {
                        maxIndicatorWidth
                    } else {
                        (availableWidth / products.size - indicatorMargin).coerceAtLeast(
                            (MIN_INDICATOR_WIDTH_MULTIPLIER * resources.getDimensionPixelSize(R.dimen.fw__space_xxsmall)).toInt(),
                        )
                    }

                for (i in 0 until binding.indicatorContainer.childCount) {
                    val indicator = binding.indicatorContainer.getChildAt(i)
                    indicator.layoutParams = indicator.layoutParams.apply {
                        width = indicatorWidth.toInt()
                        height =
                            resources.getDimensionPixelSize(com.zendevia.shopping.R.dimen.fw_shopping__highlight_product_indicator_height)
                    }
                }
            }
        }
    }

    /**
     * Order matters: products are stored before DI binding and view setup, DI is bound before
     * injected fields are read, and the RecyclerView is built before the pills. The first scroll
     * is posted so it runs after the initial layout.
     */
    fun init(embedInstanceId: String, products: List<Product>, feedElement: FeedElement) {
        this.products = products
        bindDiToViewLifecycle()

        videoInfo = feedElement.toVideoInfo(
            embedInstanceId = embedInstanceId,
            feedType = feedResourceInfoProvider.feedType,
            channelId = feedResourceInfoProvider.channelId,
            playlistId = feedResourceInfoProvider.playlistId,
        )

        isLandScape = false
        initializeRecyclerView()
        initIndicators()
        setupImpressionsTracking()

        binding.highlightProductsView.post {
            horizontalLayoutManager.scrollToPositionWithOffset(FIRST_ITEM_INDEX, SCROLL_OFFSET)
        }
        observeProductUpdates()
    }

    /**
     * Jumps back to the first card without changing the selected pill or any sizing.
     */
    fun onScreenOrientationChanged() {
        horizontalLayoutManager.scrollToPositionWithOffset(FIRST_ITEM_INDEX, SCROLL_OFFSET)
    }

    /**
     * Showing schedules an impression check; hiding clears the reported ids and cancels a pending
     * check, so cards are reported again on the next show.
     */
    fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            recyclerViewItemsImpressionsTracker.scheduleImpressionsCheck()
        } else {
            trackedImpressions.clear()
            recyclerViewItemsImpressionsTracker.cancelImpressionsCheck()
        }
    }

    companion object {
        private const val DEFAULT_POSITION = 0
        private const val FIRST_ITEM_INDEX = 0
        private const val SCROLL_OFFSET = 0
        private const val INVALID_INDEX = -1

        private const val MIN_INDICATOR_WIDTH_MULTIPLIER = 4f
        private const val INDICATOR_MARGIN_MULTIPLIER = 2
        private const val CONTAINER_MARGIN_MULTIPLIER = 2

        private const val ITEM_SPACING_DP = 8f

        private const val IMPRESSION_DURATION_MILLIS = 1000L
        private const val IMPRESSION_VISIBILITY_PERCENTAGE = 100

        private const val MIN_VISIBILITY_LEFT = 0

        /**
         * Number of cards that fit across the container width, the half card leaving the next one
         * partly visible.
         */
        private const val LANDSCAPE_ITEMS_TO_SHOW = 2.5f
        private const val PORTRAIT_ITEMS_TO_SHOW = 1.5f

        private const val PORTRAIT_GAP_COUNT = 1
        private const val LANDSCAPE_GAP_COUNT = 2

        /**
         * Pills appear only when the product count is above these values, and landscape switches
         * to wrap content at two or fewer products.
         */
        private const val LANDSCAPE_INDICATOR_THRESHOLD = 2
        private const val PORTRAIT_INDICATOR_THRESHOLD = 1
        private const val LANDSCAPE_WRAP_CONTENT_THRESHOLD = 2
    }
}
