/*
 * Shows a cart icon and a badge: setColor tints the icon with a colour value resolved against the
 * context, and setIsEmpty shows the badge only when the cart has items. No state is kept outside
 * the child views.
 */
package com.zendevia.shopping.internal.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.shopping.databinding.FwShoppingCartViewBinding
import com.zendevia.shopping.internal.resolve

internal class ShoppingCartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    val binding = FwShoppingCartViewBinding.inflate(LayoutInflater.from(context), this)

    fun setColor(color: Int) {
        binding.ivShoppingCart.setColorFilter(color.resolve(context))
    }

    fun setIsEmpty(isEmpty: Boolean) {
        binding.badge.isVisible = !isEmpty
    }
}
