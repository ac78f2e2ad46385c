/*
 * Handles a tap on a notification: it cancels the notification, brings up the main activity, and
 * forwards the notification's string payload to the app's method channel.
 */
package com.samsung.ecomm.global.shop_app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.samsung.ecomm.global.shop_app.MainActivity
import com.samsung.ecomm.global.shop_app.SamsungApp

class NotifyReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_CLICKED = "com.samsung.ecomm.global.shop_app.receivers.NotifyReceiver.ACTION_CLICKED"
        const val EXTRA_PAYLOAD = "payload"
        const val EXTRA_NOTIFY_ID = "notifyId"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: ""
        // A null intent also stops here, because its action falls back to an empty string, so the
        // later safe calls on intent never see null.
        if (action != ACTION_CLICKED) return
        val payload = intent?.getStringExtra(EXTRA_PAYLOAD) ?: ""
        val notificationId = intent?.getIntExtra(EXTRA_NOTIFY_ID, -1) ?: -1

        context?.let { ctx ->
            // Cancel the notification
            with(NotificationManagerCompat.from(ctx)) {
                cancel(notificationId)
            }

            // Open the app
            val appIntent = Intent(ctx, MainActivity::class.java).apply {
                // NEW_TASK is required because the receiver's context is not an activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            ctx.startActivity(appIntent)
        }

        // Handle the action here
        val channel = SamsungApp.getChannel()
        // This runs even when context is null. With no channel the payload is dropped, and a
        // missing payload extra is sent as an empty string.
        channel?.invokeMethod(
            "inStoreBackgroundLocationBroadcast",
            payload
        )
    }
}
