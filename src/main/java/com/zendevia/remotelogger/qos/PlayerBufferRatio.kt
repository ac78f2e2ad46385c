/*
 * Reports the total time spent buffering together with the shared livestream context fields as one
 * QosLog record.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.internal.k_2

internal data class PlayerBufferRatio(
    val totalTimeSpentBuffering: Long,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {

    /**
     * Declared in the body, so it is left out of equals, hashCode and copy; every instance reports
     * k_2.CRITICAL.
     */
    override val severity: k_2 = k_2.CRITICAL

    override val eventName: String = "livestream:player_buffering_ratio"
}
