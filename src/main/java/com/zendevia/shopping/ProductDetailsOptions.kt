/*
 * Groups link and CTA button settings, each falling back to its own defaults.
 */
package com.zendevia.shopping

class ProductDetailsOptions(
    val linkButtonOptions: LinkButtonOptions = LinkButtonOptions(),
    val shoppingCtaButtonOptions: ShoppingCtaButtonOptions = ShoppingCtaButtonOptions(),
)
