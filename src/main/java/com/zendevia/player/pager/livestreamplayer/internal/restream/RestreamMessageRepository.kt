/*
 * Replays the chat of a restreamed livestream in step with playback: a coroutine fetches private
 * and public messages through the loader, buffers them in a MessageTimeline, and emits each due
 * batch on messagesFlow. Time is measured as milliseconds elapsed since the stream's parsed start
 * time. Two cursors, publicSince and privateSince, track how far each channel has been fetched; a
 * null cursor means that channel is finished. startPollingChatMessages must be called to start
 * anything, and each call cancels the previous loop and resets both cursors.
 */
package com.zendevia.player.pager.livestreamplayer.internal.restream

import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.player.pager.livestreamplayer.internal.utils.TimeHelper
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.milliseconds

internal class RestreamMessageRepository(
    private val livestreamId: String,
    private val guestId: String,
    private val messageLoader: RestreamMessageLoader,
    private val timeHelper: TimeHelper,
    private val streamable: Streamable,
) {
    private var pollingJob: Job? = null
    private val _messagesFlow = MutableSharedFlow<List<ChatMessage>>()
    val messagesFlow = _messagesFlow.asSharedFlow()
    /**
     * A negative cursor marks the initial state (see isInitialState), and null means the channel
     * has nothing more to fetch.
     */
    private var publicSince: Double? = -1.0
    private var privateSince: Double? = -1.0
    private val timeline = MessageTimeline()

    fun startPollingChatMessages(
        scope: CoroutineScope,
        elapsedTimeSeconds: Double,
    ) {
        // The cast throws if streamable is not a Livestream; non-restream livestreams return
        // without polling.
        if (!(streamable as Livestream).isReStreamEvent) return

        // Cancelling first keeps a single loop writing the cursors and timeline.
        pollingJob?.cancel()

        privateSince = elapsedTimeSeconds
        publicSince = elapsedTimeSeconds

        val startedAtMillis = streamable.startedAtMillis
        pollingJob = scope.launch {
            while (isActive) {
                // The loop ends once handleActivePolling reports nothing left to fetch or show.
                if (!handleActivePolling(startedAtMillis)) break

                // Sleeps until just before the earliest buffered message is due.
                delay(calculateMessageDelay(timeline.peekFirstOrNull(), startedAtMillis))
            }
        }
    }

    /**
     * Yields -1 when startedAtStr is null or does not parse.
     */
    private val Streamable.startedAtMillis: Long
        get() = startedAtStr?.let {
            timeHelper.parseUTCDate(it)?.time ?: return@let -1L
        } ?: -1L

    // Returns whether polling should continue.
    private suspend fun handleActivePolling(startedAtMillis: Long): Boolean {
        val currentElapsedTimeMillis = System.currentTimeMillis() - startedAtMillis

        // Before the stream's start time, waits a second and keeps polling.
        if (currentElapsedTimeMillis < 0) {
            delay(1000)
            return true
        }

        var timelineUnit = currentElapsedTimeMillis.milliseconds.inWholeTimelineUnit
        // Loads only while a channel remains, fewer than TIMELINE_BUFFER_SIZE units are buffered
        // ahead of now, and at most MAX_MESSAGES_SIZE messages are held.
        val shouldLoadMoreMessages =
            hasMoreMessage &&
                timeline.countTimelineUnitFrom(timelineUnit, includeLastUnit = false) < TIMELINE_BUFFER_SIZE &&
                timeline.countMessages() <= MAX_MESSAGES_SIZE

        if (shouldLoadMoreMessages) {
            // On a first load more than BUFFER_TIME_SECONDS into the stream, fetches everything up
            // to now in one call instead of paging.
            if (shouldLoadPreMessages(currentElapsedTimeMillis)) {
                loadPreMessages(currentElapsedTimeMillis)
            } else {
                adjustSinceTiming(currentElapsedTimeMillis)
                loadMoreMessages()
            }

            // Recomputes the position, since loading may have taken time.
            val newElapsedTimeMillis = System.currentTimeMillis() - startedAtMillis
            timelineUnit = newElapsedTimeMillis.milliseconds.inWholeTimelineUnit
        }

        val messages = timeline.pollMessagesBefore(timelineUnit, isInclude = true)

        if (messages.isNotEmpty()) {
            _messagesFlow.emit(messages)
        }

        // Keeps polling while a channel can still be fetched or buffered messages remain.
        return hasMoreMessage || !timeline.isEmpty()
    }

    private fun calculateMessageDelay(
        message: ChatMessage?,
        startedAtMillis: Long,
    ): Long {
        // An empty timeline is checked again after 200 ms.
        if (message == null) return 200L

        // Example: start 1_000_000, message at 30.5 s gives 1_030_500; at now 1_030_000 the delay
        // is 500 - 10 = 490 ms, never below 200.
        val nextShowTimeMillis =
            startedAtMillis + message.elapsedTimeSeconds.secondsToMilliseconds.toLong()

        return max(
            nextShowTimeMillis - System.currentTimeMillis() -
                SAFETY_OFFSET_MILLIS,
            200L
        )
    }

    private fun shouldLoadPreMessages(currentElapsedTimeMillis: Long): Boolean {
        return isInitialState() &&
            currentElapsedTimeMillis.millisecondsToSeconds > BUFFER_TIME_SECONDS
    }

    private fun adjustSinceTiming(currentTimeMillis: Long) {
        // When both channels are finished there is nothing to move.
        if (privateSince == null && publicSince == null) return

        // Moves each cursor forward to no earlier than BUFFER_TIME_SECONDS ago; at 65000 ms
        // elapsed, lastTime is 55.0, so a cursor at 12.0 becomes 55.0.
        val lastTime =
            (currentTimeMillis - BUFFER_TIME_SECONDS.secondsToMilliseconds).coerceAtLeast(0.0)
                .millisecondsToSeconds
        privateSince = privateSince?.let { max(it, lastTime) }
        publicSince = publicSince?.let { max(it, lastTime) }
    }

    private val hasMoreMessage: Boolean
        get() = this.privateSince != null || this.publicSince != null

    private fun isInitialState(): Boolean {
        // A null cursor counts as 0.0, so only a negative cursor marks the initial state.
        return (publicSince ?: 0.0) < 0.0 || (privateSince ?: 0.0) < 0.0
    }

    /**
     * Fetches both channels up to now in parallel; a failed result counts as an empty list.
     */
    private suspend fun loadPreMessages(currentTimeMillis: Long) {
        coroutineScope {
            val time = currentTimeMillis.millisecondsToSeconds
            val privateDeferred = async(Dispatchers.IO) {
                messageLoader.fetchPrivateMessagesUntil(
                    livestreamId,
                    time,
                    guestId
                )
            }

            val publicDeferred = async(Dispatchers.IO) {
                messageLoader.fetchPublicMessagesUntil(
                    livestreamId,
                    time
                )
            }

            val privateMessages = privateDeferred.await().getOrNull()?.entries ?: emptyList()
            val publicMessages = publicDeferred.await().getOrNull()?.entries ?: emptyList()

            // Both cursors move to now even when a fetch failed, so later loads page forward from
            // here.
            privateSince = time
            publicSince = time

            timeline.addMessages(publicMessages, privateMessages)
        }
    }

    /**
     * Keeps paging until the collected messages span at least LOAD_MESSAGES_BUFFER_TIME_SECONDS,
     * reach LOAD_MESSAGES_MAX_SIZE, or both channels are finished; if the first page is empty for
     * both, nothing more is fetched.
     */
    private suspend fun loadMoreMessages() {
        val privateData = mutableListOf<ChatMessage>()
        val publicData = mutableListOf<ChatMessage>()

        loadMessagesTo(privateData, publicData)

        while (
            privateData.isNotEmpty() || publicData.isNotEmpty()
        ) {
            if ((privateData.size + publicData.size) < LOAD_MESSAGES_MAX_SIZE) {
                val firstMs = min(
                    privateData.firstOrNull()?.elapsedTimeSeconds ?: Double.MAX_VALUE,
                    publicData.firstOrNull()?.elapsedTimeSeconds ?: Double.MAX_VALUE
                )

                val lastMs = max(
                    privateData.lastOrNull()?.elapsedTimeSeconds ?: Double.MIN_VALUE,
                    publicData.lastOrNull()?.elapsedTimeSeconds ?: Double.MIN_VALUE
                )

                if (lastMs - firstMs >= LOAD_MESSAGES_BUFFER_TIME_SECONDS) {
                    break
                } else if (!hasMoreMessage) {
                    break
                }

                loadMessagesTo(privateData, publicData)
            } else {
                break
            }
        }

        timeline.addMessages(publicData, privateData)
    }

    private suspend fun loadMessagesTo(
        privateData: MutableList<ChatMessage>,
        publicData: MutableList<ChatMessage>,
    ) = coroutineScope {
        // A channel with a null cursor is not fetched and its deferred stays null.
        val privateDeferred = privateSince?.let {
            async(Dispatchers.IO) {
                messageLoader.fetchPrivateMessages(
                    livestreamId,
                    privateSince = it,
                    guestId = guestId
                ).getOrNull()
            }
        }

        val publicDeferred = publicSince?.let {
            async(Dispatchers.IO) {
                messageLoader.fetchPublicMessagesSince(
                    livestreamId,
                    it
                ).getOrNull()
            }
        }

        val message = privateDeferred?.await()
        // The cursor takes the since value from the response; a failed or skipped fetch sets it to
        // null, which ends that channel.
        privateSince = message?.since
        message?.entries?.let { privateData.addAll(it) }

        val publicMessage = publicDeferred?.await()
        publicSince = publicMessage?.since
        publicMessage?.entries?.let { publicData.addAll(it) }
    }

    private companion object {
        const val TIMELINE_BUFFER_SIZE = 50L
        const val BUFFER_TIME_SECONDS = 10
        const val LOAD_MESSAGES_BUFFER_TIME_SECONDS = 10
        const val LOAD_MESSAGES_MAX_SIZE = 200
        const val MAX_MESSAGES_SIZE = 1000L
        const val SAFETY_OFFSET_MILLIS = 10L

        /**
         * Divides by 1000, so 65000 becomes 65.0.
         */
        val Number.millisecondsToSeconds: Double
            get() = this.toDouble() / 1000.0

        private val Number.secondsToMilliseconds: Double
            get() = this.toDouble() * 1000
    }
}
