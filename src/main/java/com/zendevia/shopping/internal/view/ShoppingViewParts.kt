package com.zendevia.shopping.internal.view

import android.view.View

internal interface OverscrollListener {
    fun onOverscrollTop()
    fun onOverscrollBottom()
}

/** Hands the CTA button's (single) click to the listener set on the whole button. */
internal class CtaClickListener(private val button: ShoppingCtaButton) : (View) -> Unit {
    override fun invoke(view: View) {
        button.clickListener?.onClick(button)
    }
}
