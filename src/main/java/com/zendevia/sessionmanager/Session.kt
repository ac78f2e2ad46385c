/*
 * A session manager hands out the current session string, and observers registered with it are
 * told of each session state change.
 */
package com.zendevia.sessionmanager

interface SessionManager {
    fun registerSessionObserver(sessionObserver: SessionObserver)
    fun deregisterSessionObserver(sessionObserver: SessionObserver)
    fun getSession(): String
}

fun interface SessionObserver {
    fun onSessionStateChanged(sessionState: SessionState)
}
