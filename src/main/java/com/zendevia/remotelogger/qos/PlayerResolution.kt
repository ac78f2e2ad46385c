/*
 * Reports the player's width, height and bitrate together with the shared livestream context
 * fields as one QosLog record.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.internal.k_2

internal data class PlayerResolution(
    val width: Int,
    val height: Int,
    val bitrate: Int,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String,
) : QosLog {

    /**
     * Unlike the error and buffering records, this one is fixed at k_2.INFO.
     */
    override val severity: k_2 = k_2.INFO

    override val eventName: String = "livestream:player_resolution"
}
