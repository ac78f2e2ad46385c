/*
 * Wraps a cancellable continuation so that resuming through the safe* methods happens at most
 * once, and a failing resume is logged instead of thrown. Every standard CancellableContinuation
 * member forwards directly to the wrapped continuation. The safe* methods share one atomic flag
 * through runResumeSafely: the first call claims it and resumes, and later calls return false
 * without touching the continuation.
 */
package com.zendevia.network.websocket.internal

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi

class SafeContinuation<T>(private val continuation: CancellableContinuation<T>) : CancellableContinuation<T> {
    /**
     * Set by the first safe* call even if that resume then throws, so a failed resume is never
     * retried. The plain resume overrides never read or set it.
     */
    private val resumed = AtomicBoolean(false)

    private companion object {
        const val TAG = "SafeContinuation"
    }

    @InternalCoroutinesApi
    override fun tryResume(
        value: T, idempotent: Any?, onCancellation: ((cause: Throwable) -> Unit)?
    ): Any? {
        return continuation.tryResume(value, idempotent, onCancellation)
    }

    @InternalCoroutinesApi
    override fun tryResume(value: T, idempotent: Any?): Any? {
        return continuation.tryResume(value, idempotent)
    }


    /**
     * Returns true only when this was the first safe* call and the resume did not throw. With
     * rethrow set, the exception escapes instead.
     */
    fun safeResume(value: T, rethrow: Boolean = false) =
        runResumeSafely(rethrow) { it.resumeWith(Result.success(value)) }

    fun safeResume(
        value: T,
        onCancellation: ((cause: Throwable) -> Unit)?,
        rethrow: Boolean = false
    ) =
        runResumeSafely(rethrow) { it.resume(value, onCancellation) }

    fun safeResumeWith(
        result: Result<T>,
        rethrow: Boolean = false
    ) = runResumeSafely(rethrow) { it.resumeWith(result) }


    fun safeResumeWithException(exception: Throwable, rethrow: Boolean = false) = runResumeSafely(rethrow) {
        it.resumeWithException(exception)
    }

    @InternalCoroutinesApi
    override fun tryResumeWithException(exception: Throwable): Any? {
        return continuation.tryResumeWithException(exception)
    }

    // Runs the block only for the first resume attempt; returns true only if it completed without error
    private inline fun runResumeSafely(
        rethrow: Boolean,
        block: (CancellableContinuation<T>) -> Unit
    ): Boolean {
        // compareAndSet makes the claim atomic: when two threads race, exactly one sees false and
        // runs the block, and the other returns false.
        if (resumed.compareAndSet(false, true)) {
            return try {
                block.invoke(continuation)
                true
            } catch (t: Exception) {
                if (rethrow) {
                    throw t
                }
                Log.e(TAG, "run resume safely failed: ${t.message}")
                t.printStackTrace()
                false
            }
        }
        return false
    }


    override val isActive: Boolean
        get() = continuation.isActive
    /**
     * True only once a safe* method has claimed the resume. Calling resume or resumeWith directly
     * leaves this false.
     */
    val isResumed: Boolean
        get() = resumed.get()
    override val isCompleted: Boolean
        get() = continuation.isCompleted
    override val isCancelled: Boolean
        get() = continuation.isCancelled
    override val context: CoroutineContext
        get() = continuation.context

    override fun cancel(cause: Throwable?): Boolean {
        return continuation.cancel(cause)
    }

    @InternalCoroutinesApi
    override fun initCancellability() {
        return continuation.initCancellability()
    }

    @InternalCoroutinesApi
    override fun completeResume(token: Any) {
        continuation.completeResume(token)
    }

    override fun invokeOnCancellation(handler: CompletionHandler) {
        continuation.invokeOnCancellation(handler)
    }

    @ExperimentalCoroutinesApi
    override fun resume(value: T, onCancellation: ((cause: Throwable) -> Unit)?) {
        continuation.resume(value, onCancellation)
    }

    @ExperimentalCoroutinesApi
    override fun CoroutineDispatcher.resumeUndispatched(value: T) {
        val dispatcher = this
        // with(continuation) makes the wrapped continuation the dispatch receiver, so the call
        // reaches its implementation instead of recursing here.
        with(continuation) { dispatcher.resumeUndispatched(value) }
    }

    @ExperimentalCoroutinesApi
    override fun CoroutineDispatcher.resumeUndispatchedWithException(exception: Throwable) {
        val dispatcher = this
        with(continuation) { dispatcher.resumeUndispatchedWithException(exception) }
    }

    override fun resumeWith(result: Result<T>) {
        continuation.resumeWith(result)
    }

}
