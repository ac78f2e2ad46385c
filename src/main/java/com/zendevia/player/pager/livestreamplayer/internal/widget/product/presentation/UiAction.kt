/*
 * User actions from the product widget; the only one is clicking a Product.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import com.zendevia.common.product.Product

sealed class UiAction {

    data class OnProductClicked(
        val product: Product,
    ) : UiAction()
}
