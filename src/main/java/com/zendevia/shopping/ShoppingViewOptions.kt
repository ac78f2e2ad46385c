/*
 * Groups theme, card and detail options; each has a default, so ShoppingViewOptions() takes no
 * arguments.
 */
package com.zendevia.shopping

class ShoppingViewOptions(
    val theme: ShoppingTheme = ShoppingTheme.DARK,
    val productCardsOptions: ProductCardsOptions = ProductCardsOptions(),
    val productDetailsOptions: ProductDetailsOptions = ProductDetailsOptions()
)
