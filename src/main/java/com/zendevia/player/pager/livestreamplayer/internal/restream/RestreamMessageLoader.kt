/*
 * Loads a livestream's chat history over HTTP from two endpoints: public messages, and private
 * messages scoped by a guest id and requested in the non_mobile format. Either kind can be fetched
 * after a "since" point or before an "until" point. Each public fetch runs the raw GET inside
 * retryWithTimeout using the LoadConfig limits, then parses the JSON body on Dispatchers.IO with
 * the matching deserializer. Network, timeout and parse errors come back as a failed Result rather
 * than a thrown exception. fetchMessagesUntil combines the two "until" fetches into one list
 * ordered by elapsed time, and the companion holds the query keys and builds the endpoint paths.
 */
package com.zendevia.player.pager.livestreamplayer.internal.restream

import android.content.Context
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.pager.livestreamplayer.internal.utils.retryWithTimeout
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesDeserializer
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesDeserializer
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

internal class RestreamMessageLoader(
    private val client: HttpClient,
    private val config: LoadConfig
) {

    /**
     * Supplies the retry count, the first retry delay and the per-request timeout that all four
     * fetch methods pass to retryWithTimeout; the defaults are 3 retries, 1000 ms and 15000 ms.
     */
    data class LoadConfig(
        val maxRetries: Int = 3,
        val initialRetryDelayMs: Long = 1000L,
        val requestTimeoutMs: Long = 15000L
    )

    /**
     * Both deserializers are singleton objects held in fields, so every fetch reuses the same
     * instance.
     */
    private val privateMessageDeserializer: LivestreamHistoryPrivateMessagesDeserializer =
        LivestreamHistoryPrivateMessagesDeserializer

    private val publicMessageDeserializer: LivestreamHistoryMessagesDeserializer =
        LivestreamHistoryMessagesDeserializer

    /**
     * Builds a GET on the private endpoint with since, guest_id and the non_mobile format, and
     * returns the raw body on success. On failure it throws the carried exception, so the retry
     * wrapper sees the attempt as failed. A since of 0.0 is sent as "0.0" through Double.toString.
     */
    private suspend fun loadPrivateMessagesSince(
        livestreamId: String,
        since: Double = 0.0,
        guestId: String = ""
    ): String {
        val queryParameters = mutableMapOf<String, String>()
        queryParameters[SINCE_KEY] = since.toString()
        queryParameters[GUEST_ID] = guestId
        queryParameters[PRIVATE_MESSAGE_FORMAT] = NON_MOBILE
        val request =
            HttpRequest.Builder(buildEndpoint(livestreamId, true))
                .method(HttpRequest.Method.GET)
                .queryParameters(queryParameters)
                .build()
        return when (val state = client.execute(request)) {
            is RequestState.Success -> state.value
            is RequestState.Error -> throw state.e
        }
    }

    /**
     * Public counterpart of loadPrivateMessagesSince; it sends only the since parameter and no
     * guest id or format.
     */
    private suspend fun loadPublicMessagesSince(livestreamId: String, since: Double = 0.0): String {
        val queryParameters = mutableMapOf<String, String>()
        queryParameters[SINCE_KEY] = since.toString()
        val request =
            HttpRequest.Builder(buildEndpoint(livestreamId, false))
                .method(HttpRequest.Method.GET)
                .queryParameters(queryParameters)
                .build()
        return when (val state = client.execute(request)) {
            is RequestState.Success -> state.value
            is RequestState.Error -> throw state.e
        }
    }

    /**
     * Each source degrades to an empty list through getOrNull, so a failed request never fails the
     * call and only drops that source. The two requests run one after the other. The merge keeps
     * each list's own order, so the result is ordered by time only if both inputs already are.
     */
    suspend fun fetchMessagesUntil(livestreamId: String, until: Double, guestId: String): List<ChatMessage> {
        val publicMessages = fetchPublicMessagesUntil(livestreamId, until).getOrNull()?.entries ?: emptyList()
        val privateMessages = fetchPrivateMessagesUntil(livestreamId, until, guestId).getOrNull()?.entries ?: emptyList()

        // When one side is empty, the other list is returned as it is, without building a merged
        // copy.
        if (privateMessages.isEmpty()) return publicMessages
        if (publicMessages.isEmpty()) return privateMessages

        // Merge both lists ordered by elapsed time, public first on ties
        var i = 0
        var j = 0
        val merged = mutableListOf<ChatMessage>()
        while (i < publicMessages.size && j < privateMessages.size) {
            // Uses <= so that, on equal elapsed times, the public message goes first. Example:
            // public [1.0, 3.0] and private [2.0, 3.0] give public 1.0, private 2.0, public 3.0,
            // private 3.0.
            if (publicMessages[i].elapsedTime <= privateMessages[j].elapsedTime) {
                merged.add(publicMessages[i]); i++
            } else {
                merged.add(privateMessages[j]); j++
            }
        }

        // The loop stops once either list is used up, so at most one of these two lines appends a
        // remaining tail.
        if (i < publicMessages.size) merged.addAll(publicMessages.subList(i, publicMessages.size))
        if (j < privateMessages.size) merged.addAll(privateMessages.subList(j, privateMessages.size))

        return merged
    }

    /**
     * Only the network call sits inside the retry block, and parsing runs once after it succeeds.
     * A body that is not valid JSON makes JSONObject throw, which fails the Result without any
     * retry.
     */
    suspend fun fetchPrivateMessages(
        livestreamId: String,
        since: Double = 0.0,
        guestId: String = ""
    ): Result<ChatMessages> = runCatching {
        retryWithTimeout(
            requestTimeoutMs = config.requestTimeoutMs,
            retryCount = config.maxRetries,
            initialDelay = config.initialRetryDelayMs
        ) {
            loadPrivateMessagesSince(livestreamId, since, guestId)
        }.let { privateMessages ->
            withContext(Dispatchers.IO) {
                privateMessageDeserializer.deserialize(JSONObject(privateMessages))
            }
        }
    }

    /**
     * Same flow as fetchPrivateMessages, but it sends until in place of since. The request is
     * built inside the retry block, so each attempt builds a fresh one.
     */
    suspend fun fetchPrivateMessagesUntil(
        livestreamId: String,
        until: Double,
        guestId: String = ""
    ): Result<ChatMessages> = runCatching {
        retryWithTimeout(
            requestTimeoutMs = config.requestTimeoutMs,
            retryCount = config.maxRetries,
            initialDelay = config.initialRetryDelayMs
        ) {
            val queryParameters = mutableMapOf<String, String>()
            queryParameters[UNTIL_KEY] = until.toString()
            queryParameters[GUEST_ID] = guestId
            queryParameters[PRIVATE_MESSAGE_FORMAT] = NON_MOBILE
            val request =
                HttpRequest.Builder(buildEndpoint(livestreamId, true))
                    .method(HttpRequest.Method.GET)
                    .queryParameters(queryParameters)
                    .build()
            when (val state = client.execute(request)) {
                is RequestState.Success -> state.value
                is RequestState.Error -> throw state.e
            }
        }.let { privateMessages ->
            withContext(Dispatchers.IO) {
                privateMessageDeserializer.deserialize(JSONObject(privateMessages))
            }
        }
    }

    /**
     * Public "since" fetch, which retries loadPublicMessagesSince and parses the body with the
     * public deserializer.
     */
    suspend fun fetchPublicMessagesSince(
        livestreamId: String,
        since: Double = 0.0
    ): Result<ChatMessages> = runCatching {
        retryWithTimeout(
            requestTimeoutMs = config.requestTimeoutMs,
            retryCount = config.maxRetries,
            initialDelay = config.initialRetryDelayMs
        ) {
            loadPublicMessagesSince(livestreamId, since)
        }.let { publicMessages ->
            withContext(Dispatchers.IO) {
                publicMessageDeserializer.deserialize(JSONObject(publicMessages))
            }
        }
    }

    /**
     * Public "until" fetch that builds its request inline on each attempt; when until is left out,
     * it is sent as "0.0".
     */
    suspend fun fetchPublicMessagesUntil(
        livestreamId: String,
        until: Double = 0.0
    ): Result<ChatMessages> = runCatching {
        retryWithTimeout(
            requestTimeoutMs = config.requestTimeoutMs,
            retryCount = config.maxRetries,
            initialDelay = config.initialRetryDelayMs
        ) {
            val queryParameters = mutableMapOf<String, String>()
            queryParameters[UNTIL_KEY] = until.toString()
            val request =
                HttpRequest.Builder(buildEndpoint(livestreamId, false))
                    .method(HttpRequest.Method.GET)
                    .queryParameters(queryParameters)
                    .build()
            when (val result = client.execute(request)) {
                is RequestState.Success -> result.value
                is RequestState.Error -> throw result.e
            }
        }.let { publicMessages ->
            withContext(Dispatchers.IO) {
                publicMessageDeserializer.deserialize(JSONObject(publicMessages))
            }
        }
    }

    companion object {
        private const val SINCE_KEY = "since"
        private const val UNTIL_KEY = "until"
        private const val GUEST_ID = "guest_id"
        private const val PRIVATE_MESSAGE_FORMAT = "private_message_format"
        private const val NON_MOBILE = "non_mobile"
        private const val LIVESTREAM_MESSAGES_DIR = "livestream_messages"
        
        /**
         * Prefers the external cache directory and falls back to the internal cacheDir when that
         * is null. It returns the path of the livestream_messages subdirectory without creating
         * it.
         */
        private fun getLocalCacheDir(context: Context): File {
            return File(
                context.run { externalCacheDir ?: cacheDir },
                LIVESTREAM_MESSAGES_DIR
            )
        }

        /**
         * Returns a path relative to the API root. For example, id "abc" with isPrivate true gives
         * "/api/live_streams/abc/private_messages", and with false gives
         * "/api/live_streams/abc/messages".
         */
        internal fun buildEndpoint(livestreamId: String, isPrivate: Boolean = false): String = 
            "/api/live_streams/$livestreamId/${if (isPrivate) "private_messages" else "messages"}"
    }
}
