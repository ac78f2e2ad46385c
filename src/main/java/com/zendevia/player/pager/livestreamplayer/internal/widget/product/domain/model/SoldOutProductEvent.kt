/*
 * Describes sold-out changes for livestream products as a sealed hierarchy: a single product is
 * Enabled or Disabled, or a Reset supplies a whole list of disabled products.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model

import com.zendevia.common.livestream.LivestreamProduct

internal sealed interface SoldOutProductEvent {
    sealed interface SingleProduct : SoldOutProductEvent {
        val product: LivestreamProduct

        data class Enabled(override val product: LivestreamProduct) : SingleProduct
        data class Disabled(override val product: LivestreamProduct) : SingleProduct
    }

    data class Reset(val disabledProducts: List<LivestreamProduct>) : SoldOutProductEvent
}
