package com.zendevia.shopping

import androidx.fragment.app.Fragment
import com.zendevia.common.product.Product

enum class ShoppingTheme { DARK, LIGHT }

/** Options of the product cards over a video. */
class ProductCardsOptions

/** Makes the host's cart screen shown inside the shopping overlay. */
fun interface EmbeddedCartFactory {
    fun getInstance(): Fragment
}

/** Lets the host supply updated product data after a hydration request. */
fun interface ProductHydrator {
    fun hydrate(products: List<Product>)
}
