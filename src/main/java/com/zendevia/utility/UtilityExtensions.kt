/*
 * Wraps the lambda in a SingleClickListener and installs it as this view's click listener.
 */
package com.zendevia.utility

import android.view.View
import com.zendevia.utility.internal.SingleClickListener

fun View.setOnSingleClick(doClick: (View) -> Unit) {
    setOnClickListener(object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            doClick(view)
        }
    })
}
