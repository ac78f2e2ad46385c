/*
 * Defines a closed set of shopping impressions and clicks, so a `when` over ShoppingEvent must
 * handle every variant. Each data variant carries a VisitorEvent.Shopping.ProductPayload, and the
 * PDP-link, CTA and dismissal events also carry the drawer state.
 */
package com.zendevia.shopping

import com.zendevia.datatracking.TrackingEvent.VisitorEvent

internal sealed interface ShoppingEvent {
    data class ProductListImpression(val productPayload: VisitorEvent.Shopping.ProductPayload): ShoppingEvent
    data class ProductCardImpression(val productPayload: VisitorEvent.Shopping.ProductPayload): ShoppingEvent
    /**
     * The bag and cart clicks carry no product, so each is a single object compared by identity.
     */
    object ClickShoppingBag: ShoppingEvent
    object ClickShoppingCart: ShoppingEvent
    data class ClickProductCart(val productPayload: VisitorEvent.Shopping.ProductPayload): ShoppingEvent
    /**
     * url may be null here, while CtaButtonClick requires a non-null unitUrl.
     */
    data class ClickPdpLink(
        val productPayload: VisitorEvent.Shopping.ProductPayload,
        val drawerState: VisitorEvent.Shopping.EventTrackingDrawerState,
        val url: String?
    ): ShoppingEvent
    data class CtaButtonClick(
        val productPayload: VisitorEvent.Shopping.ProductPayload,
        val drawerState: VisitorEvent.Shopping.EventTrackingDrawerState,
        val unitUrl: String
    ): ShoppingEvent
    data class DismissProductSummary(
        val productPayload: VisitorEvent.Shopping.ProductPayload,
        val drawerState: VisitorEvent.Shopping.EventTrackingDrawerState
    ): ShoppingEvent
}
