/*
 * Holds the JSON-mapped parts of a product: its images, and the sellable units with their prices
 * and options.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * The image URL is required, while its id may be null.
 */
data class ProductImage(
    @SerializedName("id", 0) val id: String?,
    @SerializedName("url", 1) val url: String,
    @SerializedName("position", 2) val position: Int,
) : Serializable

/**
 * The price is required and originalPrice is optional. A unit is available and has no options
 * unless the JSON says otherwise.
 */
data class ProductUnit(
    @SerializedName("id", 0) val id: String,
    @SerializedName("name", 1) val name: String?,
    @SerializedName("price", 2) val price: Money,
    @SerializedName("originalPrice", 3) val originalPrice: Money? = null,
    @SerializedName("url", 4) val url: String?,
    @SerializedName("image", 5) val image: ProductImage,
    @SerializedName("options", 6) val options: List<ProductUnitOption> = listOf(),
    @SerializedName("isAvailable", 7) val isAvailable: Boolean = true,
) : Serializable
