/*
 * Triggers the broadcast receivers as the system would and records what reaches Dart. Before each
 * test a handler on the app's method channel decodes each method call into a name and its
 * arguments, and the notification manager shadow shows what was posted. A geofence entry becomes a
 * notification that opens the main activity with a deep link, a notification click cancels the
 * notification and forwards its payload, and account changes send login or logout events.
 */
package com.samsung.ecomm.global.shop_app.receivers

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.samsung.ecomm.global.gbr.R
import com.samsung.ecomm.global.shop_app.MainActivity
import com.samsung.ecomm.global.shop_app.SamsungApp
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app get() = RuntimeEnvironment.getApplication() as SamsungApp
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The method calls that reach Dart on the app's method channel: name to arguments. */
    private val toDart = mutableListOf<Pair<Any?, Any?>>()

    /**
     * Exposes StandardMessageCodec's protected readValue so a raw method-call buffer can be read
     * one value at a time.
     */
    private class Reader : StandardMessageCodec() {
        fun read(buffer: ByteBuffer): Any? = readValue(buffer.order(ByteOrder.LITTLE_ENDIAN))
    }

    /**
     * A method call arrives as its name followed by its arguments in one buffer; two reads from
     * the same buffer, evaluated left to right, take the name and then the arguments.
     */
    @Before
    fun listenAsDart() = app.messenger.setMessageHandler(SamsungApp.CHANNEL_NAME) { message, _ ->
        toDart += Reader().let { it.read(message!!) to it.read(message) }
    }

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        // Broadcasts reach receivers through the main looper, so nothing is received until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun geofenceEntryNotifiesWithTheDeepLinkAndAnErrorIsOnlyLogged() {
        val registered = Intent(app, GeofenceBroadcastReceiver::class.java).putExtra("title", "Store nearby")
            .putExtra("description", "Come in").putExtra("deeplinkType", "shop://").putExtra("deeplinkQuery", "store?id=7")
        // FLAG_MUTABLE lets send() below merge the fill-in intent's extras into this registered
        // intent, which carries the notification texts.
        val target = PendingIntent.getBroadcast(app, 0, registered, PendingIntent.FLAG_MUTABLE)
        val geofence = Geofence.Builder().setRequestId("store-7").setCircularRegion(51.5, -0.1, 100f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        // The geofence is carried as a marshalled parcel inside a byte-array list, which is the
        // form the geofence-list extra below holds.
        val parcel = Parcel.obtain().also { (geofence as Parcelable).writeToParcel(it, 0) }
        // The extras describe an ENTER transition together with its triggered geofences and the
        // triggering location.
        val entered = Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
            .putExtra("com.google.android.location.intent.extra.triggering_location", Location("gps"))
        target.send(app, 0, entered)
        shadowOf(Looper.getMainLooper()).idle()

        val shown = notifications.allNotifications.single()
        assertEquals("101", shown.channelId)
        assertEquals("Store nearby", shown.extras.getCharSequence(Notification.EXTRA_TITLE))
        // Sending the content intent does what a tap on the notification would do; the activity it
        // started is then read from the application shadow.
        shown.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals("shop://store?id=7", opened.dataString)
        assertTrue(opened.getBooleanExtra("isGeoLocationNotification", false))

        // An intent carrying only an error code reaches the same receiver and is expected to post
        // nothing, only a log line that names the status.
        target.send(app, 0, Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, notifications.allNotifications.size)
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).any { it.msg.endsWith("GEOFENCE_NOT_AVAILABLE") })
    }

    @Test
    fun notificationClickCancelsItOpensTheAppAndTellsDart() {
        app.getSystemService(NotificationManager::class.java).run {
            createNotificationChannel(NotificationChannel("101", "Stores", NotificationManager.IMPORTANCE_HIGH))
            notify(7, Notification.Builder(app, "101").setSmallIcon(R.mipmap.ic_launcher).build())
        }
        broadcast(Intent(NotifyReceiver.ACTION_CLICKED).setPackage(app.packageName)
            .putExtra(NotifyReceiver.EXTRA_PAYLOAD, "{\"store\":7}").putExtra(NotifyReceiver.EXTRA_NOTIFY_ID, 7))

        assertEquals(0, notifications.size())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The payload string is forwarded unchanged as the arguments of
        // inStoreBackgroundLocationBroadcast.
        assertEquals(listOf<Pair<Any?, Any?>>("inStoreBackgroundLocationBroadcast" to "{\"store\":7}"), toDart)
    }

    @Test
    fun accountChangesSendLoginOrLogoutAndStoreTheNewId() {
        val accounts = shadowOf(AccountManager.get(app))
        val changed = Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION)
        // Clearing the stored id first makes the first account seen count as a login.
        SamsungApp.setAccountId(null)
        accounts.addAccount(Account("ann@example.com", "com.osp.app.signin"))
        broadcast(changed)
        assertEquals(listOf<Pair<Any?, Any?>>("OnSamsungAccountLoginBroadcastEvent" to null), toDart)
        assertEquals("ann@example.com", SamsungApp.getExistingAccountId())

        // The same account again leaves the stored id unchanged, so no event is sent and the count
        // stays at 1.
        broadcast(changed)
        assertEquals(1, toDart.size)

        // Replacing the account with a different one is reported as a logout, not a login, and the
        // new id is stored.
        accounts.removeAllAccounts()
        accounts.addAccount(Account("bob@example.com", "com.osp.app.signin"))
        broadcast(changed)
        assertEquals("OnSamsungAccountLogoutBroadcastEvent" to null, toDart.last())
        assertEquals("bob@example.com", SamsungApp.getExistingAccountId())

        // With no account left, a second logout is sent and the stored id becomes null; drop(1)
        // skips the initial login.
        accounts.removeAllAccounts()
        broadcast(changed)
        assertEquals(listOf("OnSamsungAccountLogoutBroadcastEvent", "OnSamsungAccountLogoutBroadcastEvent"), toDart.drop(1).map { it.first })
        assertNull(SamsungApp.getExistingAccountId())
    }
}
