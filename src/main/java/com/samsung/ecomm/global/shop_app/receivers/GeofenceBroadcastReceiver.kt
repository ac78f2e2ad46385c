/*
 * Shows a high-priority notification when the device enters a geofence. onReceive turns the
 * broadcast into a geofencing event and stops if the event reports an error. For an enter
 * transition it hands the same intent to showNotification, which reads the text and deeplink
 * extras, registers the notification channel and posts a notification whose tap opens MainActivity
 * with the deeplink as its data.
 */
package com.samsung.ecomm.global.shop_app.receivers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.samsung.ecomm.global.gbr.R
import com.samsung.ecomm.global.shop_app.MainActivity

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    private fun showNotification(context: Context, intent: Intent) {
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // These extras are read from the intent that delivered the geofence broadcast, so they
        // must be put on that intent when the geofence is registered.
        val intentTitle = intent.getStringExtra("title")
        val intentDescription = intent.getStringExtra("description")
        val widgetImage = intent.getStringExtra("widgetImage")
        val deeplinkQuery = intent.getStringExtra("deeplinkQuery")
        val deeplinkType = intent.getStringExtra("deeplinkType")
        Log.e(MainActivity.TAG, "inStoreBackgroundLocation Notification intentData $intentTitle")

        //add Notification Click Event
        val intentMain = Intent(context, MainActivity::class.java)
        // Together these flags reuse a MainActivity already at the top of its task and deliver
        // this intent to it, rather than starting another copy.
        intentMain.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intentMain.data = Uri.parse(deeplinkType + deeplinkQuery)
        intentMain.putExtra("isGeoLocationNotification", true)
        Log.e(MainActivity.TAG, "inStoreBackgroundLocation deeplinkQuery$deeplinkType$deeplinkQuery")
        // Request code 0 with FLAG_UPDATE_CURRENT: notifications with the same deeplink share one
        // PendingIntent; a different deeplink (the intent's data) makes a PendingIntent of its own.
        val pendingIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "101"

        val notificationChannel = NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_MAX)
        notificationChannel.description = intentDescription
        notificationChannel.enableLights(true)

        notificationChannel.vibrationPattern = longArrayOf(
            200
        )
        notificationChannel.enableVibration(false)
        notificationChannel.importance = NotificationManager.IMPORTANCE_HIGH
        // Creating a channel whose id already exists does not fail; the platform keeps the
        // existing channel and only updates fields such as its name and description.
        notificationManager.createNotificationChannel(notificationChannel)
        val notificationBuilder = Notification.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(intentTitle)
            .setContentText(intentDescription)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_MAX)

        notificationBuilder?.let {
            // The id is the current time in milliseconds cut to an Int, so a later notification
            // normally gets a new id and appears beside earlier ones rather than replacing them.
            notificationManager.notify(System.currentTimeMillis().toInt(), it.build())
        }

    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.e(MainActivity.TAG, "inStoreBackgroundLocation Geofence Success onReceive")
        // A null event skips the error check, because null == true is false, and then falls
        // through to the else branch, where it is only logged.
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        if (geofencingEvent?.hasError() == true) {
            val errorMessage = GeofenceStatusCodes
                .getStatusCodeString(geofencingEvent.errorCode)
            Log.e(MainActivity.TAG, "inStoreBackgroundLocation geofencingEvent$errorMessage")
            return
        }
        // Only an enter transition shows a notification; any other transition value is just
        // logged.
        when (geofencingEvent?.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                showNotification(context, intent)
                Log.e(MainActivity.TAG, "inStoreBackgroundLocation Notification sent")
            }

            else -> {
                Log.e(MainActivity.TAG, "inStoreBackgroundLocation couldn't send Notification")
            }
        }
    }
}
