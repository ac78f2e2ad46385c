/*
 * Keeps the latest pager ratio and pixel size and pushes them to each BaseOrientSensitiveFragment
 * in the given FragmentManager. notifyFragmentsOfDimensionChange turns a positive width and height
 * into a ratio and forwards to notifyFragmentsOfAspectRatioChange, which stores the state before
 * fanning it out. notifyFragmentOfCurrentState replays that stored state to one fragment that asks
 * later, so it has effect only after at least one broadcast.
 */
package com.zendevia.player.common.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Base [FragmentStateAdapter] that tracks aspect ratio changes within ViewPager2.
 * Extend this class to automatically notify fragments when the aspect ratio changes.
 *
 * Subclasses can call [notifyFragmentsOfAspectRatioChange] when dimensions change.
 *
 * @param fragmentManager The FragmentManager for the activity/fragment hosting the ViewPager2
 * @param lifecycle The Lifecycle for the activity/fragment hosting the ViewPager2
 */
abstract class OrientationAwareFragmentStateAdapter(
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Stores the current aspect ratio for new fragments created during swiping.
     * This allows onViewCreated to apply the correct orientation immediately.
     */
    private var currentAspectRatio: Float? = null

    /**
     * Pixel size from the latest broadcast, 0 until then or when the caller gave none; replayed
     * together with currentAspectRatio.
     */
    private var currentWidth: Int = 0
    private var currentHeight: Int = 0

    /**
     * Notifies all active fragments that the aspect ratio has changed.
     *
     * @param aspectRatio The new aspect ratio (width/height)
     * @param width The width of the parent container in pixels (for responsive calculations)
     * @param height The height of the parent container in pixels (for responsive calculations)
     */
    fun notifyFragmentsOfAspectRatioChange(
        aspectRatio: Float,
        width: Int = 0,
        height: Int = 0
    ) {
        // Store for new fragments created during swiping
        currentAspectRatio = aspectRatio
        currentWidth = width
        currentHeight = height

        // Notify all currently active BaseOrientSensitiveFragments
        fragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseOrientSensitiveFragment) {
                // Every such fragment in this manager is called, not only pages of one pager, and
                // each decides by itself whether the change crosses between portrait and
                // landscape.
                fragment.onViewPagerAspectRatioChanged(aspectRatio, width, height)
            }
        }
    }

    /**
     * Notifies all active fragments of the current aspect ratio when dimensions change.
     *
     * @param width The current width in pixels
     * @param height The current height in pixels
     */
    fun notifyFragmentsOfDimensionChange(width: Int, height: Int) {
        // Non-positive sizes are dropped, so the divisor is never zero; e.g. 1080x1920 becomes
        // 0.5625 with the size passed along.
        if (width > 0 && height > 0) {
            notifyFragmentsOfAspectRatioChange(width.toFloat() / height.toFloat(), width, height)
        }
    }

    /**
     * Notifies a specific fragment of the current aspect ratio if available.
     * This ensures fragments created during swiping immediately get the correct orientation.
     * Called from BaseOrientSensitiveFragment.onViewCreated to handle newly created fragments.
     *
     * @param fragment The fragment to notify
     */
    fun notifyFragmentOfCurrentState(fragment: Fragment) {
        val aspectRatio = currentAspectRatio
        // Before the first broadcast nothing happens, so a fragment asking that early keeps a null
        // cache even though its request counts as successful.
        if (fragment is BaseOrientSensitiveFragment && aspectRatio != null) {
            fragment.onViewPagerAspectRatioChanged(aspectRatio, currentWidth, currentHeight)
        }
    }
}
