package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model

import kotlinx.coroutines.flow.Flow

/** Where a livestream page's product highlights come from: the live channel or the replay's actions. */
internal interface HighlightedProductsSource {
    val highlightProductEvents: Flow<HighlightProductEvent>
}
