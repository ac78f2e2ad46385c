package com.zendevia.shopping.internal.shared

import androidx.lifecycle.ViewModel
import com.zendevia.common.product.Product
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.internal.ShoppingImpl
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Shared by the shopping parts of one page (product cards, overlay): taps on cards, the page's
 * shopping events (impressions, clicks) and product updates from the host's hydration.
 */
internal class ShoppingSharedViewModel(private val shopping: ShoppingImpl) : ViewModel() {
    data class ProductUpdateEvent(val products: List<Product>)

    private val _productUpdates = MutableStateFlow<ProductUpdateEvent?>(null)
    val productUpdates: StateFlow<ProductUpdateEvent?> = _productUpdates

    /** Products whose details the page's overlay shows (the host did not take the tap). */
    private val _productDetailsRequests = MutableSharedFlow<Product>(extraBufferCapacity = 8)
    val productDetailsRequests: SharedFlow<Product> = _productDetailsRequests

    /** The page's shopping events, for its analytics. */
    private val _events = MutableSharedFlow<ShoppingEvent>(replay = EVENTS_KEPT, extraBufferCapacity = EVENTS_KEPT)
    val events: SharedFlow<ShoppingEvent> = _events

    fun onProductClicked(product: Product) {
        sendEvent(ShoppingEvent.ClickProductCart(com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.ProductPayload(product)))
        if (!shopping.onProductCardClicked(product, BUTTON_TEXT)) _productDetailsRequests.tryEmit(product)
    }

    fun sendEvent(event: ShoppingEvent) {
        _events.tryEmit(event)
    }

    fun requestHydration(products: List<Product>) = shopping.requestHydration(products) { _productUpdates.value = ProductUpdateEvent(it) }

    companion object {
        private const val EVENTS_KEPT = 64
        private const val BUTTON_TEXT = "Shop now"
    }
}
