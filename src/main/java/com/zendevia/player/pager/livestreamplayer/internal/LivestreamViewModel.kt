/*
 * Decides which playback mode a single livestream should show (trailer, replay, or live with a
 * paused flag) and publishes it as a StateFlow. On construction it loads the livestream from the
 * feed repository and seeds the mode from its feed status. Only when that status is IDLE or ACTIVE
 * does it subscribe to status events. Each event may first update the shared replay and
 * providerInfo fields, and only then is the mode recomputed, because mapToLivestreamStatus reads
 * those fields.
 */
package com.zendevia.player.pager.livestreamplayer.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.logger.Logger
import com.zendevia.player.common.BasicFeedElementRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class LivestreamViewModel(
    val livestreamId: String,
    val feedElementRepository: BasicFeedElementRepository,
    private val livestreamStatusDataSource: LivestreamStatusDataSource,
    private val logger: Logger,
) : ViewModel() {

    /**
     * Construction fails with IllegalArgumentException when the id is unknown or the element is
     * not a Livestream.
     */
    private val livestream: Livestream = requireNotNull(
        feedElementRepository.getFeedElementById(livestreamId) as? Livestream,
    ) { "Livestream with id $livestreamId not found" }
    /**
     * These start from the feed element and are overwritten by status events; they must be
     * declared before _modeFlow, whose initial value reads them.
     */
    private var replay: LivestreamReplay? = livestream.replay
    private var providerInfo: LivestreamProviderInfo = livestream.providerInfo

    private val _modeFlow = MutableStateFlow<Mode>(
        value = mapToLivestreamStatus(status = livestream.status),
    )
    val livestreamModeFlow: StateFlow<Mode> = _modeFlow

    init {
        // Streams starting in any other status never subscribe, so their mode stays at the initial
        // value.
        if (livestream.status == LivestreamStatus.IDLE || livestream.status == LivestreamStatus.ACTIVE) {
            observeLivestreamStatusChanges()
        }
    }

    /**
     * ACTIVE and PAUSED both copy the feed livestream with the current providerInfo and replay,
     * differing only in isPaused.
     */
    private fun mapToLivestreamStatus(status: LivestreamStatus) = when (status) {
        LivestreamStatus.ACTIVE -> Mode.Live(
            livestream.copy(
                status = status,
                providerInfo = providerInfo,
                replay = replay,
            ),
            isPaused = false,
        )
        LivestreamStatus.PAUSED -> Mode.Live(
            livestream.copy(
                status = status,
                providerInfo = providerInfo,
                replay = replay,
            ),
            isPaused = true,
        )
        // Prefer the replay received from status events, falling back to the feed element's one
        LivestreamStatus.REPLAY -> (
            replay
                ?.let {
                    // An event replay with a blank url falls back to the feed replay; for example,
                    // an event url of "" with a feed url "x" plays "x".
                    if (it.replayUrl.isNullOrBlank()) {
                        livestream.replay
                    } else {
                        replay
                    }
                } ?: livestream.replay
            )
            ?.takeIf { it.replayUrl.isNotEmpty() }
            ?.let {
                Mode.Replay(
                    livestream.copy(
                        status = status,
                        providerInfo = providerInfo,
                        replay = it,
                    ),
                )
            } ?: run {
            // Reached when neither replay has a non-empty url; the trailer uses the unmodified
            // feed livestream.
            logger.w("Something went wrong with Livestream - no replay url")
            Mode.Trailer(livestream)
        }
        LivestreamStatus.IDLE,
        LivestreamStatus.COMPLETED,
        -> Mode.Trailer(livestream)

        // Throws IllegalStateException instead of producing a mode, both at construction and
        // inside the event collector.
        LivestreamStatus.DISABLED,
        LivestreamStatus.ERRORED,
        LivestreamStatus.EXPIRED,
        ->
            throw IllegalStateException(
                "Player cannot handle $status state and it should have been filtered out in the feed repository",
            )
    }

    private fun observeLivestreamStatusChanges() {
        // Consecutive equal events are dropped, and collection runs in viewModelScope, so it stops
        // when the ViewModel is cleared.
        livestreamStatusDataSource.statusEventFlow
            .distinctUntilChanged()
            .onEach { livestreamStatusEvent ->
                logger.v("${livestream.id} - Livestream status change event: $livestreamStatusEvent")
                if (livestreamStatusEvent is LivestreamStatusEvent.Activated) {
                    updateProviderInfo(livestreamStatusEvent)
                }
                // Complete and Update events replace the replay, setting it to null when they
                // carry no url, while other events keep the previous one.
                replay = when (livestreamStatusEvent) {
                    is LivestreamStatusEvent.CompleteLivestream -> {
                        livestreamStatusEvent.replayUrl?.let {
                            LivestreamReplay(
                                replayUrl = it,
                                skipsTo = livestreamStatusEvent.skipsTo,
                            )
                        }
                    }
                    is LivestreamStatusEvent.UpdateLivestream -> {
                        livestreamStatusEvent.replayUrl?.let {
                            LivestreamReplay(
                                replayUrl = it,
                                skipsTo = livestreamStatusEvent.skipsTo,
                            )
                        }
                    }
                    else -> replay
                }
                // A null result from mapToStatus leaves the mode unchanged; areRecordingsAvailable
                // reflects the replay assigned just above.
                livestreamStatusEvent
                    .mapToStatus(areRecordingsAvailable = replay != null)
                    ?.let { _modeFlow.value = mapToLivestreamStatus(it) }
            }
            .launchIn(viewModelScope)
    }

    private fun updateProviderInfo(livestreamStatusEvent: LivestreamStatusEvent.Activated) {
        // A null payload keeps the existing provider info.
        livestreamStatusEvent.payload
            ?.let {
                providerInfo = providerInfo.copy(payload = it)
            }
    }

    override fun onCleared() {
        logger.i("${livestream.id} - Destroyed")
        super.onCleared()
    }

    /**
     * Each mode carries the livestream the player should use, already updated with the latest
     * replay and provider info where relevant.
     */
    internal sealed interface Mode {
        val livestream: Livestream

        data class Trailer(override val livestream: Livestream) : Mode
        data class Replay(override val livestream: Livestream) : Mode
        data class Live(override val livestream: Livestream, val isPaused: Boolean) : Mode
    }
}
