/*
 * Polls a URL with GET requests until one succeeds or a time limit passes.
 * validateInLoopWithTimeout runs the endless retry loop of validateInLoop inside withTimeout, so a
 * timeout cancels it and yields false; each attempt goes through validate, which maps the client's
 * Success to true and Error to false.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.util

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal class UrlValidator(
    private val httpClient: HttpClient
) {

    private suspend fun validate(url: String): Boolean {
        val request = HttpRequest.Builder("")
            .fullUrl(url)
            .method(HttpRequest.Method.GET)
            .build()
        return when (httpClient.execute(request)) {
            is RequestState.Success -> true
            is RequestState.Error -> false
        }
    }

    /**
     * With attemptIntervalMillis 100 the waits are 100, 200, 300 ms and so on; with the default 0
     * it retries with no pause until cancelled.
     */
    private suspend fun validateInLoop(url: String, attemptIntervalMillis: Long = 0L): Boolean {
        var attempt = 1

        while (true) {
            val isValid = validate(url)

            if (isValid) {
                return true
            }

            // Each retry waits longer than the previous one
            delay(attempt * attemptIntervalMillis)
            attempt++
        }
    }

    suspend fun validateInLoopWithTimeout(
        url: String,
        timeoutMillis: Long,
        attemptIntervalMillis: Long = 0L
    ): Boolean {
        return try {
            withTimeout(timeMillis = timeoutMillis) {
                validateInLoop(url, attemptIntervalMillis)
            }
        } catch (exception: TimeoutCancellationException) {
            false
        }
    }
}
