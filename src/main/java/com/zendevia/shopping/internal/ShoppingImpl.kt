/*
 * Holds the host's shopping settings and callbacks, and routes the SDK's shopping actions to them.
 * Cart count, CTA status and view options live in StateFlows so views can observe them. The other
 * settings are plain fields that the latest setter call overwrites, and null clears a listener.
 * The overlay is held weakly through attach, so dismiss does nothing before attach or after the
 * overlay is collected. Card taps, CTA taps and hydration requests arrive through the internal
 * methods, which pick a host listener or report a ShoppingError to the error listener.
 */
package com.zendevia.shopping.internal

import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductUnit
import com.zendevia.error.shopping.ShoppingError
import com.zendevia.shopping.EmbeddedCartFactory
import com.zendevia.shopping.ProductHydrator
import com.zendevia.shopping.Shopping
import com.zendevia.shopping.ShoppingViewOptions
import com.zendevia.shopping.view.ShoppingOverlay
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The SDK's shopping (one per process, in the global DI scope): the host's listeners and settings,
 * reached by the product cards, the shopping overlay and its CTA.
 */
class ShoppingImpl : Shopping {
    /**
     * Starts at zero. numberOfItemsInCart reads and writes this flow, so setting the count updates
     * cartCount collectors. Setting the same value again emits nothing, because StateFlow skips
     * equal values.
     */
    private val _cartCount = MutableStateFlow(0)
    /** [numberOfItemsInCart] as it changes, for the cart badges. */
    val cartCount: StateFlow<Int> = _cartCount
    override var numberOfItemsInCart: Int
        get() = _cartCount.value
        set(value) { _cartCount.value = value }
    private var cartClickListener: Shopping.OnCartClickListener? = null
    private var hydrationListener: Shopping.OnProductHydrationListener? = null
    private var errorListener: Shopping.OnShoppingErrorListener? = null
    private var productCardClickListener: Shopping.OnProductCardClickListener? = null
    private var productLinkClickListener: Shopping.OnProductLinkClickListener? = null
    private var ctaButtonClickListener: Shopping.OnCtaButtonClickListener? = null
    /**
     * Defaults to Callback. In openShoppingCart, only NoCart stops the cart listener from being
     * called.
     */
    var cartBehaviour: Shopping.CartBehaviour = Shopping.CartBehaviour.Callback
        private set
    var embeddedCartFactory: EmbeddedCartFactory? = null
        private set
    /**
     * Null until the host first sets a status, so observers must handle the unset case.
     */
    private val _ctaButtonStatus = MutableStateFlow<Shopping.CtaButtonStatus?>(null)
    val ctaButtonStatus: StateFlow<Shopping.CtaButtonStatus?> = _ctaButtonStatus
    private val _shoppingViewOptions = MutableStateFlow(ShoppingViewOptions())
    val shoppingViewOptions: StateFlow<ShoppingViewOptions> = _shoppingViewOptions
    /**
     * A weak reference lets the overlay be collected while this object lives on. Until attach runs
     * it refers to nothing.
     */
    private var overlay = WeakReference<ShoppingOverlay>(null)

    /** Purchases the host reported, for the session's conversion tracking. */
    val purchases = mutableListOf<Map<String, Any?>>()

    override fun openShoppingCart() {
        // A count of exactly zero sends CartEmptyError to the error listener and stops there. The
        // elvis with Unit lets this return expression type-check when no error listener is set.
        // Any other count, including a negative one, goes on to the cart check.
        if (numberOfItemsInCart == 0) return errorListener?.onShoppingError(ShoppingError.OpenCartError.CartEmptyError.INSTANCE) ?: Unit
        if (cartBehaviour != Shopping.CartBehaviour.NoCart) cartClickListener?.onCartClick()
    }

    override fun setOnCartClickListener(listener: Shopping.OnCartClickListener?) { cartClickListener = listener }
    override fun dismiss() { overlay.get()?.dismiss() }
    override fun setOnProductHydrationListener(listener: Shopping.OnProductHydrationListener?) { hydrationListener = listener }
    override fun setOnShoppingErrorListener(listener: Shopping.OnShoppingErrorListener?) { errorListener = listener }
    override fun setOnProductCardClickListener(listener: Shopping.OnProductCardClickListener?) { productCardClickListener = listener }
    override fun setOnProductLinkClickListener(listener: Shopping.OnProductLinkClickListener?) { productLinkClickListener = listener }
    override fun setShoppingCartBehaviour(cartBehaviour: Shopping.CartBehaviour) { this.cartBehaviour = cartBehaviour }
    override fun setOnCtaButtonClicked(listener: Shopping.OnCtaButtonClickListener?) { ctaButtonClickListener = listener }
    override fun setEmbeddedCartFactory(embeddedCartFactory: EmbeddedCartFactory) { this.embeddedCartFactory = embeddedCartFactory }
    override fun setCtaButtonStatus(ctaButtonStatus: Shopping.CtaButtonStatus) { _ctaButtonStatus.value = ctaButtonStatus }
    override fun setShoppingViewOptions(shoppingViewOptions: ShoppingViewOptions) { _shoppingViewOptions.value = shoppingViewOptions }

    override fun trackPurchase(productId: String, price: Double?, currency: String?, variant: String?, properties: Map<String, String>) {
        // Each purchase becomes one map with the fixed keys first and properties added after them.
        // A property named, say, "price" therefore overrides the price argument. Null arguments
        // are kept as null entries.
        purchases += mapOf("productId" to productId, "price" to price, "currency" to currency, "variant" to variant) + properties
    }

    /**
     * Replaces any earlier overlay, so dismiss acts on the most recently attached one.
     */
    internal fun attach(overlay: ShoppingOverlay) {
        this.overlay = WeakReference(overlay)
    }

    /** A product card was tapped; true when the host took it (then the SDK shows no details). */
    internal fun onProductCardClicked(product: Product, buttonText: String): Boolean {
        val listener = productCardClickListener ?: return false
        // Reports the product's id, or internalId when id is null. It also reports the first
        // unit's id, or an empty string when the product has no units.
        listener.onProductCardClick(product.id ?: product.internalId, product.units.firstOrNull()?.id.orEmpty(), buttonText)
        return true
    }

    /** The CTA of a product's details: the host's CTA callback, else its link callback with the unit's url. */
    internal fun onCtaClicked(product: Product, unit: ProductUnit?, buttonText: String) {
        val productId = product.id ?: product.internalId
        // A CTA listener takes precedence. When one is set, the url check and the link listener
        // are skipped, and a missing unit is passed as an empty id.
        ctaButtonClickListener?.let {
            return it.onCtaButtonClick(productId, unit?.id.orEmpty(), buttonText)
        }
        // A null unit or url sends NullProductUrl to the error listener and returns without
        // calling the link listener.
        val url = unit?.url ?: return errorListener?.onShoppingError(ShoppingError.CtaButtonClickError.NullProductUrl.INSTANCE) ?: Unit
        productLinkClickListener?.onProductLinkClick(url, productId, unit.id)
    }

    /** Asks the host for current data of the products; what it hands back goes to [onHydrated]. */
    internal fun requestHydration(products: List<Product>, onHydrated: (List<Product>) -> Unit) {
        // With no hydration listener the request is dropped and onHydrated never runs. Otherwise
        // each list the host passes to the hydrator goes straight to onHydrated, as often as the
        // host calls it.
        hydrationListener?.onProductHydration(products, ProductHydrator { onHydrated(it) })
    }
}
