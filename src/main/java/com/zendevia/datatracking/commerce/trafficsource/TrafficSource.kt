/*
 * Holds one traffic-source key and value with its expiry timestamp, serialized under those three
 * names in that order.
 */
package com.zendevia.datatracking.commerce.trafficsource

import com.zendevia.json.SerializedName

internal data class TrafficSource(
    @SerializedName(name = "key", order = 0)
    val key: String,
    @SerializedName(name = "value", order = 1)
    val value: String,
    @SerializedName(name = "expirationTimestamp", order = 2)
    val expirationTimestamp: Long
)
