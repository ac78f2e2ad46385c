/*
 * Pairs a numeric amount with its currency code as a serializable value whose JSON names and field
 * order come from the annotations.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName

import java.io.Serializable

data class Money(
    @SerializedName(name = "amount", order = 0) val amount: Double,
    @SerializedName(name = "currencyCode", order = 1) val currencyCode: CurrencyCode,
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
