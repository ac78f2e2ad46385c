/*
 * Wraps a CTA button layout, hooking the inner button to a CtaClickListener built with this view
 * and storing any listener set on the frame.
 */
package com.zendevia.shopping.internal.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.shopping.databinding.FwShoppingBtnCtaButtonBinding
import com.zendevia.utility.setOnSingleClick

internal class ShoppingCtaButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val binding = FwShoppingBtnCtaButtonBinding.inflate(LayoutInflater.from(context), this, true)

    internal var clickListener: OnClickListener? = null

    init {
        binding.button.setOnSingleClick(CtaClickListener(this))
    }

    /**
     * The listener is passed to super and also kept in clickListener, so it can be read back
     * later; passing null clears both.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        this.clickListener = listener
    }
}
