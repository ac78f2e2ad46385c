/*
 * Runs a suspending operation up to maxRetries times, bounding each attempt with withTimeout and
 * doubling the wait after each failed attempt; cancellation is rethrown at once rather than
 * retried.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

/**
 * Retries a suspending operation with exponential backoff and timeout.
 * Respects coroutine cancellation - does NOT catch CancellationException.
 *
 * @param timeoutMs Timeout for each attempt in milliseconds
 * @param maxRetries Maximum number of retry attempts (default: 3)
 * @param initialDelayMs Initial delay before first retry in milliseconds (default: 1000ms)
 * @param block The suspending operation to retry
 * @return The result of the operation if successful
 * @throws The last exception if all retries fail
 */
internal suspend fun <T> retryWithTimeout(
    timeoutMs: Long,
    maxRetries: Int = 3,
    initialDelayMs: Long = 1000L,
    block: suspend () -> T
): T {
    var lastException: Throwable? = null

    // attempt counts from 0, and maxRetries is the total number of attempts, including the first.
    repeat(maxRetries) { attempt ->
        try {
            // A result returns from the whole function through the inline repeat, so later
            // attempts never run.
            return withTimeout(timeoutMs) {
                block()
            }
        } catch (e: Throwable) {
            // Let cancellation propagate immediately - do NOT retry; an attempt's own timeout is retried
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            lastException = e

            // If this was the last attempt, throw the exception
            if (attempt == maxRetries - 1) {
                // The final failure is thrown with no wait; earlier failures wait initialDelayMs
                // shifted left by attempt, so with defaults attempt 0 waits 1000 ms and attempt 1
                // waits 2000 ms.
                throw e
            }

            // Wait with exponential backoff before next retry
            delay(initialDelayMs * (1 shl attempt))
        }
    }

    // Reached only when maxRetries is not positive
    throw lastException ?: RuntimeException("Retry failed with unknown error")
}
