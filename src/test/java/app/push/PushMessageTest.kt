/*
 * Covers marketing pushes from arrival in the messaging service through download, display, clicks,
 * clears, alarms and the feedback sent back in uploads. setUp resets the SDK, points it at a new
 * local SmpServer, and sends initialise and setSmpOptIn(true) as Dart would, so every test starts
 * with a registered, opted-in client whose SMP id is kept. push builds the payload, serves its
 * contents file and delivers it, and the helpers then read display state and feedback from
 * MessageStore. Each step is followed by SmpSystem.settle, which runs the queued work, and the
 * result is checked on the server, in notifications, in windows and in the store.
 */
package app.push

import android.app.NotificationManager
import android.os.Bundle
import app.db.MessageStore
import app.smp.SmpPreferences
import com.google.firebase.messaging.RemoteMessage
import com.samsung.android.sdk.smp.RecordingJobScheduler
import com.samsung.android.sdk.smp.SmpSystem
import com.samsung.ecomm.global.shop_app.SamsungApp
import com.samsung.ecomm.global.shop_app.ShopFcmService
import common.DisplayStatus
import common.ErrorCode
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import smpserver.SmpServer
import unnamed.SmpFlutterApi

/** Marketing pushes: from the FCM service to the notification, clicks and feedback. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingJobScheduler::class])
class PushMessageTest {
    /**
     * Getters, so each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SamsungApp
    private lateinit var server: SmpServer
    private lateinit var smpId: String

    @Before
    fun setUp() {
        SmpSystem.reset()
        SmpSystem.installPlayServices(app)
        server = SmpServer(0)
        SmpPreferences.getInstance(app).setBaseUrl(server.baseUrl())
        val codec = SmpFlutterApi.codec
        // Replies are ignored. Both calls run in order when settle is called below.
        app.messenger.send("dev.flutter.pigeon.smp_flutter.SmpFlutterApi.initialise", codec.encodeMessage(listOf("app-1"))) {}
        app.messenger.send("dev.flutter.pigeon.smp_flutter.SmpFlutterApi.setSmpOptIn", codec.encodeMessage(listOf(true))) {}
        SmpSystem.settle(app)
        smpId = SmpPreferences.getInstance(app).smpId
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Read on each access, so every push gets its time to live from the clock at that moment.
     */
    private val now get() = System.currentTimeMillis()

    /** A marketing push: [kind] "1" notification or "2" popup, its contents file served by the server. */
    private fun push(mid: String, kind: String = "1", contents: JSONObject, extra: JSONObject.() -> Unit = {}) {
        // The contents are keyed by the locale "en_US", and both contents URLs in the payload
        // point at this one file.
        server.putFile("$mid.json", JSONObject().put("en_US", contents).toString().toByteArray())
        server.putMessage(mid, 200)
        // The defaults make the message shown at once: display hours 0 to 23 and minutes 0 to 59
        // cover the whole day, and the time to live runs from a minute ago to a day ahead. extra
        // can override any key.
        val userdata = JSONObject().put("marketingType", kind).put("st", JSONObject()).put("timeBase", "utc0")
            .put("cardDisplayTime", "0,23").put("cardDisplayTimeMin", "0,59").put("ttl", "${now - 60_000},${now + 86_400_000}")
            .put("random", 0).put("cctime", 30).put("ftype", 1).put("etype", 4)
            .put("contents", JSONObject().put("type1", server.baseUrl() + "files/$mid.json")
                .put("type2", server.baseUrl() + "files/$mid.json"))
            .apply(extra)
        // userdata goes in as a JSON string inside ppmt, which is itself a string extra, so it is
        // encoded twice.
        val ppmt = JSONObject().put("mid", mid).put("type", "marketing").put("userdata", userdata.toString())
        // The request id has the form smp-<mid>-1.
        val data = Bundle().apply { putString("ppmt", ppmt.toString()); putString("smp-requestID", "smp-$mid-1") }
        // RemoteMessage is built straight from the Bundle and handed to onMessageReceived without
        // any delivery step.
        Robolectric.buildService(ShopFcmService::class.java).create().get().onMessageReceived(RemoteMessage(data))
        // Settling a minute ahead lets delayed download and display work run.
        SmpSystem.settle(app, now + 60_000)
    }

    /**
     * One url-type action with the given address.
     */
    private fun link(url: String) = JSONArray().put(JSONObject().put("type", "url").put("url", url))

    /**
     * Opens the store, reads the display state and closes the store before returning.
     */
    private fun state(mid: String): DisplayStatus? {
        val db = MessageStore.getInstance(app)
        return db.getMarketingState(mid).also { db.close() }
    }

    /**
     * A message with no feedback rows gives an empty list.
     */
    private fun feedbacks(mid: String): List<ErrorCode> {
        val db = MessageStore.getInstance(app)
        val arr = db.getFeedbacks(mid) ?: JSONArray()
        db.close()
        // !! fails the test on an fbid with no matching ErrorCode.
        return (0 until arr.length()).map { ErrorCode.fromId(arr.getJSONObject(it).getInt("fbid"))!! }
    }

    @Test
    fun notificationMessageIsStoredDownloadedCheckedAndShown() {
        // The server's clock is two minutes behind, within the ten minutes it tolerates.
        server.setClockLag(2 * 60_000)
        // A notification with one button, whose link comes after the main action's link.
        push("m1", contents = JSONObject().put("ticker", "Sale on").put("title", "Sale").put("text", "Half price today").put("action", link("https://shop.example/sale"))
            .put("button", JSONArray().put(JSONObject().put("title", "Shop").put("action", link("https://shop.example/shop")))))
        // The contents were downloaded and the message status was checked on the server.
        assertTrue(server.requests().contains("GET /files/m1.json"))
        assertTrue(server.requests().any { it.startsWith("GET /app-1/marketing/m1/status") })
        // single() requires exactly one posted notification.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.single()
        assertEquals("Sale", posted.notification.extras.getCharSequence("android.title").toString())
        assertEquals("Half price today", posted.notification.extras.getCharSequence("android.text").toString())
        assertEquals("Shop", posted.notification.actions.single().title.toString())
        // The display event lists the main link first, then the button's link.
        val shown = shadowOf(app).broadcastIntents.single { it.action == common.PushSender.ACTION && it.getStringExtra("event") == "display" }
        assertEquals(listOf("https://shop.example/sale", "https://shop.example/shop"), shown.getStringArrayExtra("links")!!.toList())
        assertEquals(DisplayStatus.DISPLAYED, state("m1"))
        // Feedback is kept in order: DOWNLOADED before CONSUMED.
        assertEquals(listOf(ErrorCode.DOWNLOADED, ErrorCode.CONSUMED), feedbacks("m1"))
    }

    /**
     * Depth-first list of a view and all its descendants, each parent before its children.
     */
    private fun views(v: android.view.View): List<android.view.View> =
        listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * The views added through the window manager, oldest first. The cast reaches Robolectric's
     * list of them.
     */
    private val windows get() = (shadowOf(app.getSystemService(android.view.WindowManager::class.java)) as org.robolectric.shadows.ShadowWindowManagerImpl).views

    /** The popup service as the app starts it for the latest popup pushed. */
    private fun popupService() = Robolectric.buildService(com.samsung.android.sdk.smp.SmpPopupService::class.java,
        shadowOf(app).allStartedServices.last { it.component?.className == com.samsung.android.sdk.smp.SmpPopupService::class.java.name })
        .create().startCommand(0, 1).also { SmpSystem.settle(app) }

    /**
     * The controller of the latest popup service, kept so tests can check whether it stopped
     * itself and can destroy it.
     */
    private var service: org.robolectric.android.controller.ServiceController<com.samsung.android.sdk.smp.SmpPopupService>? = null

    /** Pushes a text popup, shows it as the popup service does and returns its window's view (the latest) once laid out. */
    private fun popup(mid: String): android.view.View {
        // Kind "2" is a popup. This one uses template 1 with a body text and one "Go" button.
        push(mid, kind = "2", contents = JSONObject().put("template", 1).put("body", "Welcome back! 10% off today")
            .put("button", JSONArray().put(JSONObject().put("title", "Go").put("action", link("https://shop.example/go")))))
        service = popupService()
        return windows.last().also { shadowOf(android.os.Looper.getMainLooper()).idle() }
    }

    /** The popup's body, shown above its buttons and apart from them; the one of [bodyId] that MessageLayout writes for the locale's direction. */
    private fun assertBodyAboveButtons(popup: android.view.View, bodyId: Int) {
        val texts = views(popup).filterIsInstance<android.widget.TextView>()
        // single() also requires exactly one text view to hold the body.
        val body = texts.single { it.text.toString() == "Welcome back! 10% off today" }
        assertEquals(listOf(bodyId, true), listOf(body.id, body.isShown))
        // getLocationInWindow fills [x, y], and [1] takes y. The body's bottom must be at or above
        // the button's top.
        val (bodyAt, buttonAt) = listOf(body, texts.first { it.text.toString() == "Go" }).map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertTrue(bodyAt + body.height <= buttonAt)
        // The overlap check must report no views.
        assertEquals(emptyList<String>(), com.zendevia.VideoFixtures.overlaps(popup))
    }

    /**
     * The qualifiers fix a 360×640 dp xhdpi screen, so layout positions don't depend on the
     * default device.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun popupMessageShowsItsOverlayAndReportsTheResult() {
        val popup = popup("p1")
        // In the default US locale the body goes into a_bod_2.
        assertBodyAboveButtons(popup, resource.ResourceIds.a_bod_2)
        val texts = views(popup).filterIsInstance<android.widget.TextView>()
        assertEquals(DisplayStatus.DISPLAYED, state("p1"))
        assertEquals(listOf(ErrorCode.DOWNLOADED, ErrorCode.CONSUMED), feedbacks("p1"))
        // A key other than back leaves the popup up.
        popup.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN))
        assertFalse(shadowOf(service!!.get()).isStoppedBySelf)

        (texts.first { it.text.toString() == "Go" }.parent as android.view.View).performClick()
        // Settling runs the click's follow-up work before the checks.
        SmpSystem.settle(app)
        // The landing link is compared without its query string.
        val landing = shadowOf(app).nextStartedActivity
        assertEquals("https://shop.example/go", landing.data.toString().substringBefore('?'))
        // A clicked popup ends GONE, with CLICKED as its latest feedback.
        assertEquals(DisplayStatus.GONE, state("p1"))
        assertEquals(ErrorCode.CLICKED, feedbacks("p1").last())

        // In a right-to-left language the body goes into the other view, a_bod_1, which shows as well.
        java.util.Locale.setDefault(java.util.Locale("ar"))
        // The locale is reset in finally so that later tests run in US English even if an
        // assertion fails.
        try {
            assertBodyAboveButtons(popup("p2"), resource.ResourceIds.a_bod_1)
        } finally {
            java.util.Locale.setDefault(java.util.Locale.US)
        }
    }

    /** A popup whose image can't be read fails as reported and ends without a window to remove; the next still shows and closes. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aPopupWhoseSetupFailsEndsQuietlyAndTheNextStillShows() {
        // Template 3 points at an image the server was never given.
        push("p3", kind = "2", contents = JSONObject().put("template", 3).put("body", "New in").put("image", server.baseUrl() + "files/none.png"))
        val failed = popupService()
        // The service stops itself without adding a window.
        assertTrue(shadowOf(failed.get()).isStoppedBySelf)
        // Destroying it after the stop, as the system would, lets its shutdown run before
        // settling.
        failed.destroy()
        SmpSystem.settle(app)
        assertEquals(ErrorCode.CLIENT_INTERNAL_ERROR, feedbacks("p3").last())
        // No window is left over from the failed popup.
        assertEquals(0, windows.size)

        val shown = popup("p4")
        assertBodyAboveButtons(shown, resource.ResourceIds.a_bod_2)
        // The a_clb view closes the popup. The service stops itself, and destroying it removes the
        // window.
        shown.findViewById<android.view.View>(resource.ResourceIds.a_clb).performClick()
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        service!!.destroy()
        assertEquals(0, windows.size)
    }

    /**
     * Calls the receiver directly with the action and extras, then settles its work.
     */
    private fun receive(action: String, extras: Bundle) {
        com.samsung.android.sdk.smp.SmpReceiver().onReceive(app, android.content.Intent(action).putExtras(extras))
        SmpSystem.settle(app)
    }

    @Test
    fun clicksButtonsAndClearsWriteFeedbackSentWithTheNextUpload() {
        val contents = JSONObject().put("ticker", "t").put("title", "Sale").put("text", "Today").put("action", link("https://shop.example/sale"))
        // Two identical notifications, so one can be clicked and the other cleared.
        push("c1", contents = contents)
        push("c2", contents = contents)
        // The link bundle that the receiver reads from the "click_link0" extra.
        val links = Bundle().apply { putString("type", "url"); putString("url", "https://shop.example/b2") }
        // A click on button 2 carries the feedback code itself as "feedback_event".
        receive("com.samsung.android.sdk.smp.MARKETING_BUTTON_2_CLICK", Bundle().apply {
            putString("mid", "c1"); putInt("feedback_event", ErrorCode.CLICKED_BUTTON_2.code); putBundle("click_link0", links)
        })
        assertEquals("https://shop.example/b2", shadowOf(app).nextStartedActivity.data.toString().substringBefore('?'))
        assertEquals(ErrorCode.CLICKED_BUTTON_2, feedbacks("c1").last())
        assertEquals(DisplayStatus.GONE, state("c1"))
        // Clearing an unclicked notification records NONE_REACTION.
        receive("com.samsung.android.sdk.smp.MARKETING_CLEAR", Bundle().apply { putString("mid", "c2") })
        assertEquals(ErrorCode.NONE_REACTION, feedbacks("c2").last())

        // Settling a day ahead lets an upload carry the pending feedback.
        SmpSystem.settle(app, now + 24 * 3_600_000L)
        val sent = server.uploads(smpId).last().getJSONArray("marketing")
        // Groups the sent feedback arrays by mid.
        val byMid = (0 until sent.length()).associate { sent.getJSONObject(it).getString("mid") to sent.getJSONObject(it).getJSONArray("feedback") }
        val ids = byMid.getValue("c1").let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("fbid") } }
        assertTrue(ids.contains(ErrorCode.CLICKED_BUTTON_2.id))
        // Once sent, c1's feedback is gone from the store.
        assertTrue(feedbacks("c1").isEmpty())
    }

    @Test
    fun rebootRearmsAlarmsAndNotesTheReboot() {
        push("r1", contents = JSONObject().put("ticker", "t").put("title", "Sale").put("text", "Today").put("action", link("https://shop.example/sale")))
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))
        // toList copies the alarms because firing one changes the list. Every alarm scheduled so
        // far is fired.
        alarms.scheduledAlarms.toList().forEach { alarms.fireAlarm(it) }
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Clears the recorded jobs so that only work after the reboot is seen.
        RecordingJobScheduler.queue.clear()

        // The boot broadcast is limited to the app's package.
        app.sendBroadcast(android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        SmpSystem.idle()
        // At least one alarm from this package is scheduled again.
        assertTrue(alarms.scheduledAlarms.any { it.operation?.creatorPackage == app.packageName })
        val db = MessageStore.getInstance(app)
        // r1 gets a reboot feedback entry.
        assertTrue(db.hasRebootFeedback("r1"))
        db.close()
    }

    @Test
    fun generalPushesAreAckedAndTheGdprMessageDeactivates() {
        // A push without ppmt is only acknowledged. Its ack id is the request id cut at '@', so
        // "smp-req1-42@x" becomes "smp-req1-42".
        val data = Bundle().apply { putString("smp-requestID", "smp-req1-42@x"); putString("text", "hi") }
        Robolectric.buildService(ShopFcmService::class.java).create().get().onMessageReceived(RemoteMessage(data))
        assertEquals("smp-req1-42", server.acks().single().getString("rid"))
        assertEquals("fcm", server.acks().single().getString("type"))

        // A ppmt of type system_gdpr is acknowledged and then deactivates the client.
        val gdpr = Bundle().apply { putString("ppmt", JSONObject().put("type", "system_gdpr").toString()); putString("smp-requestID", "smp-gdpr-7") }
        Robolectric.buildService(ShopFcmService::class.java).create().get().onMessageReceived(RemoteMessage(gdpr))
        assertEquals("smp-gdpr-7", server.acks().last().getString("rid"))
        // The ack goes to the acks path of the client id saved in setUp, before deactivation
        // clears it.
        assertTrue(server.requests().last().startsWith("POST /app-1/acks/$smpId"))
        // After deactivation the SMP id is cleared and no acks are left pending in the store.
        assertTrue(SmpPreferences.getInstance(app).isDeactivated)
        assertEquals(null, SmpPreferences.getInstance(app).smpId)
        val db = MessageStore.getInstance(app)
        assertTrue(db.acks.isEmpty())
        db.close()
    }

    @Test
    fun badMessagesAreRefusedAsTheCodeSays() {
        val contents = JSONObject().put("ticker", "t").put("title", "Sale").put("text", "Today").put("action", link("https://shop.example/sale"))
        // past its display window
        val ended = now - 3_600_000
        // The time to live ended an hour ago and lasted one hour, and clearTime is that same end.
        push("x1", contents = contents) { put("ttl", "${ended - 3_600_000},$ended").put("clearTime", ended) }
        assertEquals(DisplayStatus.FAILED, state("x1"))
        assertEquals(ErrorCode.CONSUME_FAIL, feedbacks("x1").last())
        // do-not-disturb over the whole display window
        push("x2", contents = contents) { put("cardDisplayTime", "9,12").put("cardDisplayTimeMin", "0,0").put("doNotDisturbTime", "8,13") }
        // Do-not-disturb from 8 to 13 covers the whole 9-to-12 window, so the message fails
        // whatever the current time.
        assertEquals(DisplayStatus.FAILED, state("x2"))
        assertEquals(ErrorCode.CONSUME_FAIL, feedbacks("x2").last())
        // not a layout the SDK shows
        push("x3", contents = contents) { put("ftype", 9) }
        // An ftype the SDK does not handle gives UNSUPPORTED_TYPE.
        assertEquals(DisplayStatus.FAILED, state("x3"))
        assertEquals(ErrorCode.UNSUPPORTED_TYPE, feedbacks("x3").last())
        // None of the three refused messages was posted.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.isEmpty())
    }

    @Test
    fun alarmsRunTheStepOfTheirAction() {
        push("a1", contents = JSONObject().put("ticker", "t").put("title", "Sale").put("text", "Today").put("action", link("https://shop.example/sale")))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(1, notifications.activeNotifications.size)
        // hourly CHECK_NOTIFICATION_CLEARED while it is shown, then CLEAR at the end of its time to live
        SmpSystem.settle(app, now + 2 * 86_400_000L)
        // Two days is past the one-day time to live, so the notification is cleared and ends GONE.
        assertTrue(notifications.activeNotifications.isEmpty())
        assertEquals(DisplayStatus.GONE, state("a1"))
        // Gathers every fbid sent for a1 across all uploads, since the feedback may arrive in any
        // of them.
        val sent = server.uploads(smpId).flatMap { u -> u.optJSONArray("marketing")?.let { m -> (0 until m.length()).map { m.getJSONObject(it) } } ?: emptyList() }
            .filter { it.getString("mid") == "a1" }.flatMap { f -> f.getJSONArray("feedback").let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("fbid") } } }
        assertTrue(sent.contains(ErrorCode.NONE_REACTION.id))
    }
}
