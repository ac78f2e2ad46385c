/*
 * Converts density-independent sizes to pixels, and finds the activity behind a view.
 */
package com.zendevia.common

import android.content.Context
import android.util.TypedValue

/**
 * Truncates the result toward zero, so 10.5 px becomes 10.
 */
fun dpToPx(dp: Float, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

fun dpToPx(dp: Int, context: Context): Int = dpToPx(dp.toFloat(), context)

/** The activity a view's context belongs to, through context wrappers. */
fun android.view.View.getActivity(): android.app.Activity? {
    // Unwraps ContextWrapper layers until an Activity appears, and returns null when the chain
    // ends at a context that is not a wrapper.
    var context = context
    while (context is android.content.ContextWrapper) {
        if (context is android.app.Activity) return context
        context = context.baseContext
    }
    return null
}
