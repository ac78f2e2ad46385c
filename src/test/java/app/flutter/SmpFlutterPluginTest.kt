/*
 * Drives the SMP methods as Dart would call them. Arguments are encoded with SmpFlutterApi's codec
 * and sent through the application's messenger on the Pigeon channel names, and SmpSystem.settle
 * then runs the queued background work. Results are checked in three places: SmpPreferences, the
 * requests and client uploads recorded by a local SmpServer, and the event broadcasts the plugin
 * sends. setUp gives each test a reset SmpSystem and a new server on a free port, and tearDown
 * stops that server.
 */
package app.flutter

import app.db.DatabaseOpenHelper
import android.content.Intent
import app.db.MessageStore
import app.smp2.ClientsUploadManager
import app.smp.SmpPreferences
import com.samsung.android.sdk.smp.RecordingJobScheduler
import com.samsung.android.sdk.smp.SmpSystem
import com.samsung.ecomm.global.shop_app.SamsungApp
import common.PushSender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import smpserver.SmpServer
import unnamed.SmpFlutterApi

/** The SMP calls from Dart, through SamsungApp's messenger and SmpFlutterPlugin. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingJobScheduler::class])
class SmpFlutterPluginTest {
    /**
     * These are getters, not stored values, so each access reads the application and preferences
     * of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SamsungApp
    private val prefs get() = SmpPreferences.getInstance(app)
    private lateinit var server: SmpServer

    @Before
    fun setUp() {
        // reset comes first so that no SDK state carries over from an earlier test.
        SmpSystem.reset()
        SmpSystem.installPlayServices(app)
        // Port 0 lets the server pick a free port. Its base URL is then stored so that every SDK
        // request goes to it.
        server = SmpServer(0)
        prefs.setBaseUrl(server.baseUrl())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Sends one message and returns the decoded reply. A Pigeon success is a one-item list
     * [value], and a void method gives [null].
     */
    private fun call(method: String, vararg args: Any?): Any? {
        val codec = SmpFlutterApi.codec
        // The sentinel tells a handler that never replied apart from a reply that decodes to null.
        var answer: Any? = "no reply"
        app.messenger.send("dev.flutter.pigeon.smp_flutter.SmpFlutterApi.$method", codec.encodeMessage(args.toList())) {
            answer = it?.let(codec::decodeMessage)
        }
        // Replies may come from background work, so the queued work is settled before answer is
        // read.
        SmpSystem.settle(app)
        return answer
    }

    /**
     * Every broadcast with PushSender.ACTION sent since the test began, picked by its "event"
     * extra.
     */
    private fun events(name: String) = shadowOf(app).broadcastIntents
        .filter { it.action == PushSender.ACTION && it.getStringExtra("event") == name }

    /**
     * Returns the SMP id that the first successful upload stored.
     */
    private fun initialised(): String {
        assertEquals(listOf(null), call("initialise", "app-1"))
        return prefs.smpId
    }

    @Test
    fun initialiseRegistersPushAndUploadsTheClient() {
        // Old preferences under "Sppmt" hold a user id and an agreement date. initialise moves
        // them into SmpPreferences and empties the old file.
        val legacy = app.getSharedPreferences("Sppmt", android.content.Context.MODE_PRIVATE)
        legacy.edit().putString("uid", "legacy-user").putString("bAgreementDate", "1234").commit()
        val smpId = initialised()
        assertEquals("legacy-user", prefs.uid)
        // The date is stored as the string "1234" and comes back as the long 1234.
        assertEquals(1234L, prefs.optInTime)
        assertTrue(legacy.all.isEmpty())
        assertEquals("app-1", prefs.aid)
        assertEquals("fcm", prefs.ptype)
        // No real push token exists under test, so the SDK stores an id starting with "local-".
        assertTrue(prefs.pid.startsWith("local-"))
        // The server must know exactly one client, and its first upload's basic block carries the
        // stored pid.
        assertEquals(listOf(smpId), server.smpIds())
        val basic = server.uploads(smpId).single().getJSONObject("basic")
        assertEquals(prefs.pid, basic.getString("pid"))
        assertTrue(prefs.smpFirstUploadTime > 0)
        // Registration success is broadcast exactly once.
        assertEquals(1, events("push_registration_success").size)
    }

    private fun lastBasic(smpId: String) = server.uploads(smpId).last().getJSONObject("basic")

    @Test
    fun newTokenIsStoredAndUploaded() {
        val smpId = initialised()
        // Robolectric builds and creates the messaging service, and onNewToken is called on it
        // directly.
        val service = org.robolectric.Robolectric.buildService(com.samsung.ecomm.global.shop_app.ShopFcmService::class.java).create().get()
        service.onNewToken("token-2")
        SmpSystem.settle(app)
        assertEquals("token-2", prefs.pid)
        assertEquals("token-2", lastBasic(smpId).getString("pid"))
        assertEquals("token-2", events("push_token_updated").last().getStringExtra("push_token"))
    }

    @Test
    fun optInGuidAndClear() {
        val smpId = initialised()
        // setSmpOptIn replies with the value it set, here [false].
        assertEquals(listOf(false), call("setSmpOptIn", false))
        assertFalse(prefs.isOptIn)
        // Each change causes a new client upload, so the latest upload shows the new value.
        assertFalse(lastBasic(smpId).getBoolean("optin"))
        assertEquals(listOf(true), call("setSmpOptIn", true))
        assertTrue(lastBasic(smpId).getBoolean("optin"))

        assertEquals(listOf(null), call("setSmpGuid", "guid-7"))
        assertEquals("guid-7", prefs.uid)
        assertEquals("guid-7", lastBasic(smpId).getString("uid"))

        // clearSmpData answers at once and removes the client afterwards in the background.
        assertEquals(listOf(null), call("clearSmpData"))
        // Polls up to 200 times, 10 ms apart (about 2 s), idling the SDK each round until the
        // stored SMP id is gone.
        repeat(200) { if (prefs.smpId != null) Thread.sleep(10); SmpSystem.idle() }
        assertTrue(server.requests().contains("DELETE /app-1/clients/$smpId"))
        assertEquals(listOf<String>(), server.smpIds())
        assertNull(prefs.smpId)
        assertTrue(prefs.uid.isNullOrEmpty())
        // The message store is opened only for this check and closed again afterwards.
        val db = MessageStore.getInstance(app)
        assertTrue(db.getPendingFeedbacks().isEmpty())
        db.close()
    }

    @Test
    fun uploadFailureIsReportedAndRetriedByAlarm() {
        // With the server stopped, the first upload fails: no SMP id is stored and exactly one
        // error event is sent.
        server.stop()
        call("initialise", "app-1")
        assertNull(prefs.smpId)
        assertEquals("SMP_0301", events("error").single().getStringExtra("error_code"))

        // The new server has a new port, so its base URL must be stored again.
        server = SmpServer(0)
        prefs.setBaseUrl(server.baseUrl())
        call("initialise", "app-1")
        // Settling to a time past INIT_UPLOAD_DELAY lets the delayed first upload run.
        SmpSystem.settle(app, System.currentTimeMillis() + common.TimeConstants.INIT_UPLOAD_DELAY)
        val smpId = prefs.smpId
        // With the server refusing, the opt-in upload fails once, and a retry alarm is scheduled
        // for a later time.
        server.setAvailable(false)
        call("setSmpOptIn", false)
        assertEquals(1, prefs.uploadFailCount)
        // single() also requires exactly one alarm.
        val retry = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.single()
        assertTrue(retry.triggerAtTime > System.currentTimeMillis())

        server.setAvailable(true)
        // Settling up to the alarm's time fires it. The retried upload carries optin false and
        // resets the fail count to 0.
        SmpSystem.settle(app, retry.triggerAtTime)
        assertFalse(lastBasic(smpId).getBoolean("optin"))
        assertEquals(0, prefs.uploadFailCount)
    }

    @Test
    fun appFilterAndReferrerDataAreStoredAndSent() {
        val smpId = initialised()
        // App filter values are stored locally and read back by key.
        ClientsUploadManager.setAppFilterData(app, "tier", "gold")
        assertEquals("gold", ClientsUploadManager.getAppFilterData(app, "tier"))
        // the install referrer's row, as its writer (not in the tree) leaves it in the SDK's table
        app.openOrCreateDatabase(DatabaseOpenHelper.NAME, 0, null).use { it.execSQL("INSERT INTO appreferrer VALUES (?, ?)", arrayOf("campaign", "spring")) }
        assertEquals("spring", ClientsUploadManager.getAppReferrerData(app, "campaign"))
        // Changing the guid triggers an upload that carries the stored filter and the referrer's
        // key names.
        call("setSmpGuid", "guid-1")
        assertEquals("gold", server.uploads(smpId).last().getJSONObject("appfilter").getString("tier"))
        // The referrer is listed by its keys only, so "campaign" is sent but not "spring".
        assertEquals("[\"campaign\"]", server.uploads(smpId).last().getJSONArray("appReferrerKey").toString())

        // Storing an empty value removes the key: reading it gives null, and the next upload
        // leaves out appfilter entirely.
        ClientsUploadManager.setAppFilterData(app, "tier", "")
        assertNull(ClientsUploadManager.getAppFilterData(app, "tier"))
        call("setSmpGuid", "guid-2")
        assertFalse(server.uploads(smpId).last().has("appfilter"))
    }
}
