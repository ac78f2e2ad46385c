/*
 * Waits for a view to be visible beyond a threshold, then reports a single impression. init stores
 * the view and listener and starts a timed check. Each failing check schedules another one, and a
 * passing check notifies without scheduling again.
 */
package com.zendevia.uikit.util.impressions

import android.graphics.Rect
import android.view.View

class ViewImpressionsTracker(
    private val impressionVisibilityPercentage: Int,
    private val impressionMillis: Long,
    private val impressionTimer: ImpressionTimer,
) {

    private var view: View? = null
    private var onImpressionListener: ImpressionsListener? = null

    interface ImpressionsListener {
        fun onImpressionReceived()
    }

    fun init(
        view: View,
        impressionsListener: ImpressionsListener
    ) {
        this.view = view
        this.onImpressionListener = impressionsListener
        scheduleImpressionsCheck()
    }

    private fun isVisibleAboveThreshold(view: View): Boolean {
        val visibilityPercentAsDouble = impressionVisibilityPercentage / 100.toDouble()
        val globalRect = Rect()
        val isVisible = view.getGlobalVisibleRect(globalRect)
        if (!isVisible) return false

        // Only vertical visibility is measured: at 50% and a 400px-tall view, at least 200px must
        // be visible.
        return globalRect.height() >= view.height * visibilityPercentAsDouble
    }

    private fun scheduleImpressionsCheck() {
        view?.let { view ->
            impressionTimer.startRecord(impressionMillis) {
                if (isVisibleAboveThreshold(view)) {
                    onImpressionListener?.onImpressionReceived()
                } else {
                    scheduleImpressionsCheck()
                }
            }
        }
    }

    /**
     * Clearing view makes any later scheduleImpressionsCheck call do nothing, so the retry chain
     * stops.
     */
    fun destroy() {
        impressionTimer.cancelRecord()
        onImpressionListener = null
        view = null
    }
}
