/*
 * Holds the CTA button label choice and loader color, defaulting to ADD_TO_CART and
 * DEFAULT_LOADER_COLOR.
 */
package com.zendevia.shopping

data class ShoppingCtaButtonOptions(
    val text: Text = Text.ADD_TO_CART,
    val loaderColor: Int = DEFAULT_LOADER_COLOR,
) {

    enum class Text {
        ADD_TO_CART,
        SHOP_NOW,
        NONE,
    }

    companion object {
        const val DEFAULT_LOADER_COLOR = -0x7b2a1
    }
}
