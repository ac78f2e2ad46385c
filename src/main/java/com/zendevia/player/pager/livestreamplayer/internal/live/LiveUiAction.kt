/*
 * Holds the closed set of actions for a live screen: starting or stopping a livestream player and
 * preparing, updating and showing shopping products. Because the class is sealed, a `when` over
 * these actions can be exhaustive.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.feed.Livestream
import com.zendevia.common.product.Product

internal sealed class LiveUiAction {

    data class StartLivestreamPlayer(
        val livestream: Livestream,
        val startMuted: Boolean
    ) : LiveUiAction()

    object StopLivestreamPlayer : LiveUiAction()

    /**
     * This is a plain class, not a data class, so two instances with equal product lists are not
     * equal.
     */
    class PrepareShopping(
        val products: List<Product>
    ) : LiveUiAction()

    object RequestShoppingHydration : LiveUiAction()

    data class UpdateShoppingProducts(
        val products: List<Product>
    ) : LiveUiAction()

    data class ToggleProductSoldOut(
        val productInternalId: String,
        val isSoldOut: Boolean
    ) : LiveUiAction()

    object ShowShoppingOverlay : LiveUiAction()

    class ShowShoppingProductDetails(
        val product: Product
    ) : LiveUiAction()
}
