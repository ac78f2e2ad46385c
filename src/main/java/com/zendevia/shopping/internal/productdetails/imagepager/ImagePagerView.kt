/*
 * Wraps an inflated image pager layout in a FrameLayout so callers can move the pager to a page
 * index, which it passes straight on to the rvImagePager child.
 */
package com.zendevia.shopping.internal.productdetails.imagepager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.shopping.databinding.FwShoppingImagePagerViewBinding

internal class ImagePagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    /**
     * Passing true attaches the inflated layout as a child of this view at once.
     */
    private val binding = FwShoppingImagePagerViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setCurrentPosition(currentPosition: Int) {
        binding.rvImagePager.setCurrentItem(currentPosition)
    }

    companion object {
        const val INITIAL_POSITION = 0
    }
}
