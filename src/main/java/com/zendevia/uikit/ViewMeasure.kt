package com.zendevia.uikit

import android.view.View
import android.view.ViewTreeObserver

/** Runs [block] with the parent's size, at once when it is laid out, else after its next layout. */
fun measureParentSizeAndExecute(view: View, block: (width: Int, height: Int) -> Unit) {
    val parent = view.parent as? View ?: view
    if (parent.width > 0) return block(parent.width, parent.height)
    parent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            parent.viewTreeObserver.removeOnGlobalLayoutListener(this)
            block(parent.width, parent.height)
        }
    })
}
