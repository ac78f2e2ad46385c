/*
 * Removes a fragment from an activity, by default after first removing its whole tree of child
 * fragments from the bottom up. removeFragment checks the activity and fragment and then calls the
 * recursive helper. The helper clears each child's own children before removing that child through
 * the parent's child manager. The fragment itself is removed last, through the activity's support
 * manager.
 */
package com.torbedex.bridge.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object FWFragmentUtil {

    // Removes the child fragments depth first, while the parent is still attached.
    private fun removeChildFragments(parentFragment: Fragment?) {
        if (parentFragment == null) return
        if (!parentFragment.isAdded || parentFragment.isDetached || parentFragment.isRemoving) return

        val childFragmentManager = parentFragment.childFragmentManager
        val childFragments = childFragmentManager.fragments
        if (childFragments.isEmpty()) return
        for (childFragment in childFragments) {
            removeChildFragments(childFragment)
            if (parentFragment.isAdded && !parentFragment.isDetached && !parentFragment.isRemoving) {
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved, where commit would throw.
                childFragmentManager.beginTransaction().remove(childFragment).commitAllowingStateLoss()
            }
        }
    }

    fun removeFragment(activity: FragmentActivity?, fragment: Fragment?, removeChildFragments: Boolean = true) {
        if (activity == null) return
        if (fragment == null) return
        if (!fragment.isAdded || fragment.isDetached || fragment.isRemoving || activity.isFinishing) return
        if (removeChildFragments) removeChildFragments(fragment)
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
}
