/*
 * Describes a serializable catalog product whose JSON keys, set by the annotations, partly differ
 * from the property names: id reads externalId and internalId reads id. Two helpers pick images
 * out of the image and unit lists.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName

import java.io.Serializable

data class Product(
    @SerializedName(name = "externalId", order = 0) val id: String?,
    @SerializedName(name = "id", order = 1) val internalId: String,
    @SerializedName(name = "name", order = 2) val name: String,
    @SerializedName(name = "currency", order = 3) val currency: String,
    @SerializedName(name = "description", order = 4) val description: String?,
    @SerializedName(name = "options", order = 5) val attributeNames: List<String>,
    @SerializedName(name = "units", order = 6) val units: List<ProductUnit>,
    @SerializedName(name = "images", order = 7) val images: List<ProductImage>,
    @SerializedName(name = "isAvailable", order = 7) val isAvailable: Boolean? = true,
    @SerializedName(name = "hidePrice", order = 8) val hidePrice: Boolean
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }

    /**
     * Picks the first image whose position is 0, and returns null when none has it, including when
     * the list is empty.
     */
    fun getMainProductImage(): ProductImage? = images.find { it.position == 0 }

    /**
     * Gives one image per unit in unit order, so the result has as many entries as units and keeps
     * repeats.
     */
    fun getUnitsImages(): List<ProductImage> = units.map { it.image }
}
