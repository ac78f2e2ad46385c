/*
 * Kotlin builders that create an FwVideoFeedView from an activity, a context or a fragment, and
 * run a configuration lambda on it before returning it.
 */
package com.zendevia.videofeed

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.zendevia.viewoptions.ViewOptions

inline fun Activity.fwVideoFeedView(
    creationLambda: (FwVideoFeedView) -> Unit
): FwVideoFeedView {
    return FwVideoFeedView(this).apply(creationLambda)
}

inline fun fwVideoFeedView(
    context: Context,
    creationLambda: (FwVideoFeedView) -> Unit
): FwVideoFeedView {
    return FwVideoFeedView(context).apply(creationLambda)
}

inline fun Fragment.fwVideoFeedView(
    creationLambda: (FwVideoFeedView) -> Unit
): FwVideoFeedView {
    // requireContext throws if the fragment is not attached to a context.
    return FwVideoFeedView(requireContext()).apply(creationLambda)
}

inline fun FwVideoFeedView.viewOptions(
    lambda: ViewOptions.Builder.() -> Unit,
) {
    init(ViewOptions.Builder().apply(lambda).build())
}
