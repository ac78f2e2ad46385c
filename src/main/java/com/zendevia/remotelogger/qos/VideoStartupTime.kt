/*
 * Describes one player startup measurement, in whole seconds, as a QosLog entry carrying the
 * stream's context.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.internal.Severity

data class VideoStartupTime(
    val startupSeconds: Int,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {

    /**
     * Body properties sit outside the constructor, so the generated equals, hashCode, copy and
     * toString ignore them.
     */
    override val severity: Severity = Severity.INFO
    override val eventName: String = "livestream:player_startup_time"

}
