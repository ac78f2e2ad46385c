/*
 * Holds livestream statuses and the JSON-mapped replay and multihost provider data.
 */
package com.zendevia.common.livestream

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * The status data source matches upper-cased server strings against these names exactly.
 */
enum class LivestreamStatus { ACTIVE, PAUSED, REPLAY, IDLE, COMPLETED, DISABLED, ERRORED, EXPIRED }

/**
 * skipsTo is null when the JSON leaves it out.
 */
data class LivestreamReplay(
    @SerializedName("replayUrl", 0) val replayUrl: String,
    @SerializedName("skipsTo", 1) val skipsTo: Double? = null,
) : Serializable

data class MultihostLivestreamProviderPayload(
    @SerializedName("channelName", 0) val channelName: String?,
) : Serializable

/**
 * The payload is optional, so a provider may carry only its name.
 */
data class LivestreamProviderInfo(
    @SerializedName("name", 0) val name: String,
    @SerializedName("payload", 1) val payload: MultihostLivestreamProviderPayload? = null,
) : Serializable
