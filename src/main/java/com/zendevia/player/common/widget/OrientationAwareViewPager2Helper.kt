/*
 * Watches a ViewPager2's size through a layout change listener and tells the pages once a new size
 * has held for a short debounce. Each qualifying layout event cancels the previous main-thread
 * Runnable and schedules a new one, which re-reads the size, records it in lastWidth and
 * lastHeight, and hands it to the adapter when that is an OrientationAwareFragmentStateAdapter, or
 * else to every BaseOrientSensitiveFragment of the hosting FragmentActivity. attachTo must run
 * first, because every notification path needs viewPager; after detach no notification is sent.
 */
package com.zendevia.player.common.widget

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

/**
 * Helper class that automatically handles ViewPager2 dimension changes for orientation-sensitive fragments.
 * This should be attached to ViewPager2 instances that contain fragments extending BaseOrientSensitiveFragment.
 *
 * When the adapter is not an OrientationAwareFragmentStateAdapter, the fragments of the hosting
 * activity are notified directly.
 */
class OrientationAwareViewPager2Helper {
    /**
     * Size last passed to the fragments; updated only when the delayed runnable fires, so sizes
     * dropped by the debounce never land here.
     */
    private var lastWidth = 0
    private var lastHeight = 0
    private var viewPager: ViewPager2? = null
    /**
     * The single pending debounce runnable, replaced on every qualifying layout event.
     */
    private var pendingNotificationRunnable: Runnable? = null
    private var layoutListener: View.OnLayoutChangeListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val debounceDelayMs = 100L

    /**
     * Attaches this helper to a ViewPager2 instance.
     * Call this once during ViewPager2 initialization.
     */
    fun attachTo(viewPager: ViewPager2) {
        detach()
        this.viewPager = viewPager

        // Runs on every layout of the pager; zero sizes and a size equal to the one reported
        // schedule nothing.
        val listener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val currentWidth = viewPager.width
            val currentHeight = viewPager.height

            if (currentWidth > 0 && currentHeight > 0 &&
                (currentWidth != lastWidth || currentHeight != lastHeight)) {

                // Cancel any pending notification
                pendingNotificationRunnable?.let {
                    // Cancelling keeps only the newest size pending, e.g. several layouts during a
                    // rotation end in one notification 100 ms after the last of them.
                    handler.removeCallbacks(it)
                }

                // Debounce the notification
                pendingNotificationRunnable = Runnable {
                    // Re-check the dimensions after the delay
                    val stableWidth = viewPager.width
                    val stableHeight = viewPager.height

                    // The size is read again when the runnable fires, so a pager that went back to
                    // the reported size sends nothing.
                    if (stableWidth > 0 && stableHeight > 0 &&
                        (stableWidth != lastWidth || stableHeight != lastHeight)) {
                        lastWidth = stableWidth
                        lastHeight = stableHeight
                        // lastWidth and lastHeight change before notifying, so this size is
                        // suppressed afterwards even if the notification throws.
                        notifyFragmentsOfDimensionChange(stableWidth, stableHeight)
                    }
                }

                // Posted to the main looper, so the fragments are called on the UI thread.
                handler.postDelayed(pendingNotificationRunnable!!, debounceDelayMs)
            }
        }
        layoutListener = listener
        viewPager.addOnLayoutChangeListener(listener)
    }

    /**
     * Detaches this helper from the ViewPager2 and cleans up resources.
     * Call this when the ViewPager2 is no longer needed.
     */
    fun detach() {
        pendingNotificationRunnable?.let {
            handler.removeCallbacks(it)
        }
        pendingNotificationRunnable = null
        // lastWidth and lastHeight are kept, so a size equal to them stays suppressed if the
        // helper is attached again.
        layoutListener?.let {
            viewPager?.removeOnLayoutChangeListener(it)
        }
        layoutListener = null
        viewPager = null
    }

    /**
     * Notifies all active fragments of the current ViewPager2 dimensions.
     * Called automatically when dimensions change, but can be called manually if needed.
     */
    fun notifyFragmentsOfCurrentDimensions() {
        // Skips the debounce and the last-size check, so it notifies even for an already reported
        // size, and it leaves lastWidth and lastHeight unchanged.
        viewPager?.takeIf { it.width > 0 && it.height > 0 }?.let {
            notifyFragmentsOfDimensionChange(it.width, it.height)
        }
    }

    /**
     * Internal method that performs the actual dimension change notification.
     * Handles width=0 or height=0 by skipping invalid dimensions.
     */
    private fun notifyFragmentsOfDimensionChange(width: Int, height: Int) {
        // Skip if dimensions are not yet valid
        if (width <= 0 || height <= 0) return

        val currentViewPager = viewPager ?: return

        val aspectRatio = width.toFloat() / height.toFloat()
        // An exception from the adapter or a fragment ends this notification pass without reaching
        // the handler or the layout listener.
        try {
            val adapter = currentViewPager.adapter
            // The adapter path recomputes the ratio and stores the size for later pages; the
            // fallback passes only the ratio, so fragments reached that way get parent sizes of 0.
            if (adapter is OrientationAwareFragmentStateAdapter) {
                adapter.notifyFragmentsOfDimensionChange(width, height)
            } else {
                // Fallback: try to find fragments directly
                notifyFragmentsDirectly(aspectRatio)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Fallback method to find and notify fragments directly from FragmentManager.
     * Used when adapter is not OrientationAwareFragmentStateAdapter.
     */
    private fun notifyFragmentsDirectly(aspectRatio: Float) {
        val context = viewPager?.context ?: return
        // Only a FragmentActivity context is searched; with any other context no fragment is
        // notified.
        val fragmentManager = when (context) {
            is FragmentActivity -> context.supportFragmentManager
            else -> return
        }

        // Only fragments added directly to the activity's manager are visited; their child
        // fragments are not reached.
        fragmentManager.fragments?.forEach { fragment ->
            if (fragment is BaseOrientSensitiveFragment) {
                fragment.onViewPagerAspectRatioChanged(aspectRatio)
            }
        }
    }

}
