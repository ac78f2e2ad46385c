package com.torbedex.bridge.models

/**
 * Represents a product to be displayed during shoppable video playback.
 *
 * @property productId Unique identifier of the product.
 * @property name The name of the product.
 * @property description A brief description of the product.
 * @property units List of available units/variants of this product.
 * @property isAvailable Whether the product is currently available.
 */
data class FWVideoShoppingProduct(
    val productId: String? = null,
    val name: String? = null,
    val description: String? = null,
    val units: List<FWVideoProductUnit>? = null,
    val isAvailable: Boolean = true
) {
    /**
     * Represents a product unit/variant.
     *
     * @property unitId Unique identifier of the unit.
     * @property name The name of the unit.
     * @property price The price of the unit.
     * @property url URL of this unit.
     * @property imageUrl URL to the product image.
     * @property options List of product options.
     * @property isAvailable Whether this unit is available.
     */
    data class FWVideoProductUnit(
        val unitId: String? = null,
        val name: String? = null,
        val price: FWVideoProductPrice? = null,
        val url: String? = null,
        val imageUrl: String? = null,
        val options: List<FWVideoProductOption>? = null,
        val isAvailable: Boolean = true
    )

    /**
     * Represents product pricing information.
     *
     * @property amount The price amount.
     * @property currencyCode The currency code.
     */
    data class FWVideoProductPrice(
        val amount: Double? = null,
        val currencyCode: String? = null
    )

    /**
     * Represents a product option selection.
     *
     * @property name The option name.
     * @property value The option value.
     */
    data class FWVideoProductOption(
        val name: String? = null,
        val value: String? = null
    )
}
