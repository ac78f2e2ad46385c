package com.zendevia.feed.internal.remote.model

import com.zendevia.json.SerializedName

internal data class MoneyRemoteModel(
    @SerializedName("amount", 0) val amount: Double,
    @SerializedName("currencyCode", 1) val currencyCode: CurrencyCodeRemoteModel,
)

/** The currency codes as the server sends them: the same enum as CurrencyCode. */
internal typealias CurrencyCodeRemoteModel = com.zendevia.common.product.CurrencyCode
