/*
 * Holds one named option value of a product unit, tagged as a color or another category so that
 * callers can test isColor.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName

import java.io.Serializable

data class ProductUnitOption(
    @SerializedName(name = "name", order = 0) val name: String,
    @SerializedName(name = "value", order = 1) val value: String,
    @SerializedName(name = "category", order = 2) val category: CATEGORY
) : Serializable {

    enum class CATEGORY {
        COLOR, OTHER;

        companion object {
            /**
             * Only the exact, case-sensitive text COLOR gives COLOR; null, lowercase or any other
             * text falls back to OTHER.
             */
            fun from(name: String?): CATEGORY {
                return if (name == "COLOR") {
                    COLOR
                } else {
                    OTHER
                }
            }
        }
    }

    companion object {
        const val serialVersionUID = 1L
    }

    fun isColor(): Boolean {
        return category == CATEGORY.COLOR
    }
}
