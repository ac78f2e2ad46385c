package com.zendevia.shopping

import com.zendevia.common.product.Product
import com.zendevia.error.shopping.ShoppingError

/**
 * Interface contains functions to control Shopping widget.
 */
interface Shopping {
    /**
     * The amount of items displayed in the cart button
     */
    var numberOfItemsInCart: Int

    /**
     * Call to open the shopping cart
     **/
    fun openShoppingCart()

    /**
     * Sets [OnCartClickListener] listener to receive callbacks on the cart click
     */
    fun setOnCartClickListener(listener: OnCartClickListener?)

    /**
     * Function to close shopping-related bottom sheets
     */
    fun dismiss()

    /**
     * Sets [OnProductHydrationListener] listener to receive callbacks for hydrating products
     */
    fun setOnProductHydrationListener(listener: OnProductHydrationListener?)

    /**
     * Sets [OnShoppingErrorListener] listener to receive callbacks on shopping errors
     */
    fun setOnShoppingErrorListener(listener: OnShoppingErrorListener?)

    /**
     * Sets [OnProductCardClickListener] listener to receive callbacks on the shopping card click
     */
    fun setOnProductCardClickListener(listener: OnProductCardClickListener?)

    /**
     * Sets [OnProductLinkClickListener] listener to receive callbacks on the shopping link click
     */
    fun setOnProductLinkClickListener(listener: OnProductLinkClickListener?)

    /**
     * Adjusts ui behaviour related to the shopping cart feature
     */
    fun setShoppingCartBehaviour(cartBehaviour: CartBehaviour)

    /**
     * Sets [OnCtaButtonClickListener] listener to receive callbacks on the cta button click
     */
    fun setOnCtaButtonClicked(listener: OnCtaButtonClickListener?)

    /**
     * Sets an embedded cart for the products in your cart
     */
    fun setEmbeddedCartFactory(embeddedCartFactory: EmbeddedCartFactory)

    /**
     * Sets [CtaButtonStatus] to start cta button animation
     */
    fun setCtaButtonStatus(ctaButtonStatus: CtaButtonStatus)

    /**
     * Sets [ShoppingViewOptions] used to control shopping ui
     */
    fun setShoppingViewOptions(shoppingViewOptions: ShoppingViewOptions)

    /**
     * Trigger a purchase conversion tracked by Firework.
     */
    @Suppress("LongParameterList")
    fun trackPurchase(
        productId: String,
        price: Double? = null,
        currency: String? = null,
        variant: String? = null,
        properties: Map<String, String> = mutableMapOf(),
    )

    /**
     * Listener which can be used for setting all required meta data for Products
     * @param products List of products Firework fetched products data for.
     * @param productHydrator - class containing information about cache and method to fetch data
     */
    interface OnProductHydrationListener {
        // Firework hands over the fetched products together with a hydrator used to supply their
        // metadata.
        fun onProductHydration(products: List<Product>, productHydrator: ProductHydrator)
    }

    /**
     * Listens to callbacks on clicks to open cart
     */
    fun interface OnCartClickListener {
        fun onCartClick()
    }

    /**
     * Passed to setCtaButtonStatus to drive the cta button animation, from Loading to Success or
     * Error.
     */
    sealed class CtaButtonStatus {
        object Loading : CtaButtonStatus()
        object Success : CtaButtonStatus()
        object Error : CtaButtonStatus()
    }

    /**
     * Listens to callbacks on clicks to open the shopping card
     * @param productId - Trigger product id. Note that it may very well have changed before the callback gets to you
     * @param variantId - Trigger variant id. Note that it may very well have changed before the callback gets to you
     * @param buttonText - Add to cart button text on the product view. Note that it may very well have changed before the callback gets to you
     */
    fun interface OnProductCardClickListener {
        /**
         * The ids and text reflect the moment of the click and may be stale by the time this runs.
         */
        fun onProductCardClick(productId: String, variantId: String, buttonText: String)
    }

    /**
     * Listens to callbacks on clicks on the product link
     * @param url - Trigger url. Note that it may very well have changed before the callback gets to you
     * @param productId - Trigger product id. Note that it may very well have changed before the callback gets to you
     * @param variant - Trigger variant id. Note that it may very well have changed before the callback gets to you
     * @return whether to proceed default behaviour or not
     */
    fun interface OnProductLinkClickListener {
        /**
         * Returning the flag decides whether the default link handling still proceeds after this
         * callback.
         */
        fun onProductLinkClick(url: String, productId: String, variant: String?): Boolean
    }

    /**
     * Listens to callbacks on clicks on the cta button
     * @param productId - Trigger product id. Note that it may very well have changed before the callback gets to you
     * @param variantId - Trigger variant id. Note that it may very well have changed before the callback gets to you
     * @param buttonText - Add to cart button text on the product view. Note that it may very well have changed before the callback gets to you
     */
    fun interface OnCtaButtonClickListener {
        /**
         * The ids may already be stale on arrival, so read current state again before acting on
         * them.
         */
        fun onCtaButtonClick(productId: String, variantId: String, buttonText: String)
    }

    /**
     * As a fun interface, this listener can be passed as a lambda.
     */
    fun interface OnShoppingErrorListener {
        fun onShoppingError(error: ShoppingError)
    }

    /**
     * This is not sealed, so a when over CartBehaviour needs an else branch.
     */
    interface CartBehaviour {

        object Callback : CartBehaviour
        object NoCart : CartBehaviour
        /**
         * The constructor is internal, so code outside this module cannot build Embedded directly,
         * only Callback and NoCart.
         */
        data class Embedded internal constructor(val title: String): CartBehaviour
    }
}
