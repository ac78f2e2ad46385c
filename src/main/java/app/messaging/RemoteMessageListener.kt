/*
 * Receives Firebase Cloud Messaging messages.
 */
package app.messaging

import com.google.firebase.messaging.RemoteMessage

interface RemoteMessageListener {
    fun onMessageReceived(remoteMessage: RemoteMessage)
}
