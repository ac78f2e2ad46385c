/*
 * Suspends on a cancellable coroutine and hands the callback a SafeContinuation for once-only
 * resumption.
 */
package com.zendevia.network.websocket.internal

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

public suspend inline fun <T> safeSuspendCancellableCoroutine(
    timeMillis: Long,
    crossinline block: (SafeContinuation<T>) -> Unit
): T = withTimeout(timeMillis) {
    suspendCancellableCoroutine { block(SafeContinuation(it)) }
}

public suspend inline fun <T> safeSuspendCancellableCoroutine(
    crossinline block: (SafeContinuation<T>) -> Unit
): T = suspendCancellableCoroutine { block(SafeContinuation(it)) }
