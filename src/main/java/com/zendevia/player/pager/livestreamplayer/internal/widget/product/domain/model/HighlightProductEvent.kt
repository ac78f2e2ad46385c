/*
 * Describes changes to which livestream products are highlighted. Because the hierarchy is sealed,
 * a `when` over these events must cover every case. The single-product and multiple-product forms
 * each have Highlighted and UnHighlighted variants.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model

import com.zendevia.common.livestream.LivestreamProduct

internal sealed interface HighlightProductEvent {
    sealed interface SingleProduct : HighlightProductEvent {
        val product: LivestreamProduct

        data class Highlighted(override val product: LivestreamProduct) : SingleProduct
        data class UnHighlighted(override val product: LivestreamProduct) : SingleProduct
    }

    sealed interface MultipleProduct : HighlightProductEvent {
        val products: List<LivestreamProduct>

        data class Highlighted(override val products: List<LivestreamProduct>) : MultipleProduct
        data class UnHighlighted(override val products: List<LivestreamProduct>) : MultipleProduct
    }

    /**
     * Reset is the only case that carries a product list with no highlighted or unhighlighted
     * direction attached.
     */
    data class Reset(val highlightProducts: List<LivestreamProduct>) : HighlightProductEvent
}
