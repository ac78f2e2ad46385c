/*
 * Defines tracking event types and the product payload that shopping events carry.
 */
package com.zendevia.datatracking

import com.zendevia.common.product.Product

/** Visitor events the SDK tracks. */
sealed interface TrackingEvent {
    sealed interface VisitorEvent : TrackingEvent {
        sealed interface Shopping : VisitorEvent {
            /** The product (and unit) an event is about. */
            data class ProductPayload(val productId: String, val unitId: String?, val productName: String, val price: Double?, val currency: String?) {
                /**
                 * Only the first unit supplies the unit id and the price, so a product with no
                 * units gives null for both. The currency comes from the product itself.
                 */
                constructor(product: Product) : this(
                    product.internalId, product.units.firstOrNull()?.id, product.name,
                    product.units.firstOrNull()?.price?.amount, product.currency,
                )
            }

            enum class EventTrackingDrawerState { PRODUCT_LIST, PRODUCT_DETAILS }
        }
    }
}
