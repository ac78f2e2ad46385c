/*
 * Describes a websocket channel disconnection as a QosLog entry whose severity, unlike the connect
 * event, follows userTriggered.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.internal.Severity

data class WebSocketDisconnected(
    val phoenixSdkVersion: String,
    val userTriggered: Boolean,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {

    /**
     * Computed on each read: userTriggered true yields INFO, false yields CRITICAL.
     */
    override val severity: Severity
        get() = if (userTriggered) Severity.INFO else Severity.CRITICAL

    override val eventName: String = "livestream:websocket_channel_disconnect"

}
