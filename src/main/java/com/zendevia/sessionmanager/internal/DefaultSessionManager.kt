/*
 * Tracks one app-wide session id driven by process lifecycle events: construction creates an id
 * and subscribes to ProcessLifecycleOwner. Each stop moves the expiry 30 minutes ahead and reports
 * Paused to observers. Each start reports Created on the first start, a new id once expired, or
 * Resumed otherwise. Observers registered after the first start never see the initial Created.
 */
package com.zendevia.sessionmanager.internal

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.sessionmanager.SessionObserver
import com.zendevia.sessionmanager.SessionState
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

internal class DefaultSessionManager(private val uuidGenerator: UUIDGenerator) : SessionManager,
    DefaultLifecycleObserver {

    private var session: String = uuidGenerator.generate()
    /**
     * The first start ignores this value, so each later start compares against the expiry set by
     * the preceding onStop.
     */
    private var expirationTime = newExpirationTime
    private val firstLaunch = AtomicBoolean(true)
    private val sessionObservers = mutableSetOf<SessionObserver>()

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun registerSessionObserver(sessionObserver: SessionObserver) {
        sessionObservers.add(sessionObserver)
    }

    override fun deregisterSessionObserver(sessionObserver: SessionObserver) {
        sessionObservers.remove(sessionObserver)
    }

    override fun getSession(): String {
        return session
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        when {
            // This branch is checked before expiry, so the id made at construction is announced as
            // Created without being regenerated.
            firstLaunch.get() -> {
                sessionObservers.forEach { observer ->
                    observer.onSessionStateChanged(
                        SessionState.Created(
                            session
                        )
                    )
                }
                firstLaunch.set(false)
            }
            // Example: a stop at time T sets the expiry to T+1,800,000 ms. A start at T+1,800,000
            // or later makes a new id, while a start at T+1,799,999 resumes the old one.
            now >= expirationTime -> {
                session = uuidGenerator.generate()
                sessionObservers.forEach { observer ->
                    observer.onSessionStateChanged(SessionState.Created(session))
                }
            }
            else -> {
                sessionObservers.forEach { observer ->
                    observer.onSessionStateChanged(SessionState.Resumed(session))
                }
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        expirationTime = newExpirationTime
        sessionObservers.forEach { observer ->
            observer.onSessionStateChanged(SessionState.Paused(session))
        }
    }

    companion object {
        private const val SESSION_EXPIRATION_DURATION_IN_MILLIS = 1_800_000

        private val now: Long
            get() = Calendar.getInstance().time.time

        private val newExpirationTime: Long
            get() = now + SESSION_EXPIRATION_DURATION_IN_MILLIS
    }
}
