/*
 * Describes a websocket channel connection as a QosLog entry, adding phoenixSdkVersion to the
 * shared stream context.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.internal.Severity

data class WebSocketConnected(
    val phoenixSdkVersion: String,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {

    override val severity: Severity = Severity.INFO
    /**
     * Fixed for the class, so every instance reports this event name and INFO severity whatever
     * its fields hold.
     */
    override val eventName: String = "livestream:websocket_channel_connect"

}
