/*
 * Reports the item positions of a RecyclerView that are visible enough, after a quiet delay. init
 * stores the list and the callback and adds a scroll listener that schedules a check whenever
 * scrolling stops. Every schedule replaces the pending one through the shared ImpressionTimer, so
 * only the last check within durationMillis runs. destroy undoes init.
 */
package com.zendevia.uikit.util.impressions

import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the positions of a list's items that are visible enough (a percentage of their width)
 * after they stayed so for a time, and checks again after each scroll.
 */
class RecyclerViewItemsImpressionsTracker(
    private val visibilityPercentage: Int,
    private val durationMillis: Long,
    private val timer: ImpressionTimer = ImpressionTimer(),
) {
    private var recyclerView: RecyclerView? = null
    private var onVisibleItemsChanged: ((Set<Int>) -> Unit)? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) scheduleImpressionsCheck()
        }
    }

    fun init(recyclerView: RecyclerView, onVisibleItemsChanged: (Set<Int>) -> Unit) {
        this.recyclerView = recyclerView
        this.onVisibleItemsChanged = onVisibleItemsChanged
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun scheduleImpressionsCheck() {
        timer.startRecord(durationMillis) {
            val visible = visiblePositions()
            // An empty set is not reported; a non-empty one is the whole visible set, not only the
            // newly visible positions.
            if (visible.isNotEmpty()) onVisibleItemsChanged?.invoke(visible)
        }
    }

    fun cancelImpressionsCheck() = timer.cancelRecord()

    fun destroy() {
        cancelImpressionsCheck()
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
        onVisibleItemsChanged = null
    }

    private fun visiblePositions(): Set<Int> {
        val list = recyclerView ?: return emptySet()
        // Works only with a LinearLayoutManager or a subclass such as GridLayoutManager; other
        // managers give nothing.
        val manager = list.layoutManager as? LinearLayoutManager ?: return emptySet()
        val first = manager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return emptySet()
        return (first..manager.findLastVisibleItemPosition()).filterTo(mutableSetOf()) { position ->
            val view = manager.findViewByPosition(position) ?: return@filterTo false
            val rect = Rect()
            // Multiplying avoids division: a 200-px item at 50 percent needs 100*100 >= 200*50, so
            // 100 visible px count. Zero-width views are skipped.
            view.getGlobalVisibleRect(rect) && view.width > 0 && rect.width() * 100 >= view.width * visibilityPercentage
        }
    }
}
