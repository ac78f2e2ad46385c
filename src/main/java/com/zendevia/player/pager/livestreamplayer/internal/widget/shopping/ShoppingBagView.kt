/*
 * A FrameLayout that inflates the shopping bag layout into itself on creation, attaching its views
 * as direct children.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.shopping

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewShoppingBagBinding

/**
 * The generated overloads include (Context, AttributeSet), which XML inflation needs.
 */
internal class ShoppingBagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    init {
        FwLivestreamPlayerViewShoppingBagBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }
}
