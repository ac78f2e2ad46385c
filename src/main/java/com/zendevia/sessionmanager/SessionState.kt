package com.zendevia.sessionmanager

/**
 * Interface to identify session. SessionState is used in [SessionObserver] to identify if session was created, resumed or paused
 * @see SessionManager#registerSessionObserver(com.zendevia.sessionmanager.SessionObserver)
 * @see SessionManager#deregisterSessionObserver(com.zendevia.sessionmanager.SessionObserver)
 */
interface SessionState {

    /**
     * Every state carries the session id, so observers can tie Created, Resumed and Paused events
     * to one session.
     */
    val sessionId: String

    /**
     * These are data classes, so two states are equal when their kind and id match.
     */
    data class Created(override val sessionId: String) : SessionState
    data class Resumed(override val sessionId: String) : SessionState
    data class Paused(override val sessionId: String) : SessionState
}
