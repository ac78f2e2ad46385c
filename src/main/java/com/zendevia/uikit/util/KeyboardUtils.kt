/*
 * Reports the soft keyboard opening and closing by comparing the decor view's height with its
 * visible window frame on each global layout pass. A caller registers with
 * observerKeyboardStateChanges, which stores the view and listener. The layout listener then
 * notifies only on transitions between open and closed, and destroy removes it from the view tree
 * observer.
 */
package com.zendevia.uikit.util

import android.app.Activity
import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardUtils {

    companion object {
        // 100dp converted to pixels
        private val ERROR_MARGIN: Int = 100.dpToPx()
        /**
         * Turns dp into pixels using the system display density.
         */
        private fun Int.dpToPx(): Int {
            return (this * Resources.getSystem().displayMetrics.density).toInt()
        }
    }

    private var rootView: View? = null

    private var listener: KeyboardVisibilityListener? = null
    private var wasKeyboardOpened = false

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        rootView?.let { rootView ->
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)

            val heightDiff = rootView.height - rect.height()
            // Example: a root height of 2400 and a visible frame of 1500 give 900, which is above
            // a 275px margin at density 2.75, so the keyboard counts as open.
            val isKeyboardOpened = heightDiff > ERROR_MARGIN
            if (isKeyboardOpened != wasKeyboardOpened) {
                listener?.onKeyboardStateChange(isKeyboardOpened)
            }
            wasKeyboardOpened = isKeyboardOpened
        }
    }

    fun interface KeyboardVisibilityListener {
        fun onKeyboardStateChange(isOpen: Boolean)
    }

    fun observerKeyboardStateChanges(
        activity: Activity,
        listener: KeyboardVisibilityListener,
    ) {
        rootView = activity.window.decorView
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        this.listener = listener
    }

    fun destroy() {
        listener = null
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }
}
