/*
 * Packs a player error code and message with the shared livestream context fields into one QosLog
 * record that has a fixed event name.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.internal.k_2

internal data class LivestreamPlayerError(
    val errorCode: Int,
    val errorMessage: String,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {

    /**
     * Every instance reports k_2.CRITICAL, and the constructor offers no way to set a different
     * severity.
     */
    override val severity: k_2 = k_2.CRITICAL

    override val eventName: String = "livestream:player_error"
}
