/*
 * Turns a livestream channel's "status" events into typed status events, and lets each event
 * decide which status the player shows. The data source keeps only joined channel events named
 * "status". It reads replay_url, skips_to, status and channel_name from the payload and picks an
 * event type by the upper-cased status. Each event type then maps itself to a displayed status,
 * and missing recordings can turn a replay into COMPLETED.
 */
package com.zendevia.channelconn.status

import com.zendevia.channelconn.LivestreamChannelConnection
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/** A change of a livestream's status, as the server announces it on the channel (event `status`). */
sealed interface LivestreamStatusEvent {
    /** The status the player shows for this event, or null to keep the current one. */
    fun mapToStatus(areRecordingsAvailable: Boolean): LivestreamStatus?

    data class Activated(val payload: MultihostLivestreamProviderPayload?) : LivestreamStatusEvent {
        // Activation always shows ACTIVE, whatever the multihost payload holds.
        override fun mapToStatus(areRecordingsAvailable: Boolean) = LivestreamStatus.ACTIVE
    }

    object Paused : LivestreamStatusEvent {
        override fun mapToStatus(areRecordingsAvailable: Boolean) = LivestreamStatus.PAUSED
    }

    /**
     * A completed livestream shows REPLAY only when recordings are available, otherwise COMPLETED.
     */
    data class CompleteLivestream(val replayUrl: String?, val skipsTo: Double?) : LivestreamStatusEvent {
        override fun mapToStatus(areRecordingsAvailable: Boolean) =
            if (areRecordingsAvailable) LivestreamStatus.REPLAY else LivestreamStatus.COMPLETED
    }

    data class UpdateLivestream(val status: LivestreamStatus?, val replayUrl: String?, val skipsTo: Double?) : LivestreamStatusEvent {
        /**
         * Passes the parsed status through, except that REPLAY without recordings becomes
         * COMPLETED; a null status stays null, which keeps the current one.
         */
        override fun mapToStatus(areRecordingsAvailable: Boolean) =
            if (status == LivestreamStatus.REPLAY && !areRecordingsAvailable) LivestreamStatus.COMPLETED else status
    }
}

/** The status events of one livestream: `status` events `{status, replay_url, skips_to, channel_name}`. */
class LivestreamStatusDataSource(private val connection: LivestreamChannelConnection) {
    /**
     * Collecting this joins the channel first; the JOINED event that follows a successful join is
     * dropped by the filter below.
     */
    val statusEventFlow: Flow<LivestreamStatusEvent> = connection.joinedEvents()
        .filter { it.event == "status" }
        .map { (_, payload) ->
            val replayUrl = payload["replay_url"] as? String
            // Accepts any JSON number, so an integer 12 becomes 12.0; a missing or non-numeric
            // value gives null.
            val skipsTo = (payload["skips_to"] as? Number)?.toDouble()
            // Upper-casing lets "active" match "ACTIVE". Any other string, such as "replay", is
            // looked up by enum name, and an unknown or missing status yields UpdateLivestream
            // with a null status.
            when (val status = (payload["status"] as? String)?.uppercase()) {
                "ACTIVE" -> LivestreamStatusEvent.Activated((payload["channel_name"] as? String)?.let(::MultihostLivestreamProviderPayload))
                "PAUSED" -> LivestreamStatusEvent.Paused
                "COMPLETED" -> LivestreamStatusEvent.CompleteLivestream(replayUrl, skipsTo)
                else -> LivestreamStatusEvent.UpdateLivestream(LivestreamStatus.values().firstOrNull { it.name == status }, replayUrl, skipsTo)
            }
        }
}
