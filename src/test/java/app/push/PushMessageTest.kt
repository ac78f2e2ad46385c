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

/** Marketing pushes (issue 4): from the FCM service to the notification, clicks and feedback. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingJobScheduler::class])
class PushMessageTest {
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
        app.messenger.send("dev.flutter.pigeon.smp_flutter.SmpFlutterApi.initialise", codec.encodeMessage(listOf("app-1"))) {}
        app.messenger.send("dev.flutter.pigeon.smp_flutter.SmpFlutterApi.setSmpOptIn", codec.encodeMessage(listOf(true))) {}
        SmpSystem.settle(app)
        smpId = SmpPreferences.getInstance(app).smpId
    }

    @After
    fun tearDown() = server.stop()

    private val now get() = System.currentTimeMillis()

    /** A marketing push: [kind] "1" notification or "2" popup, its contents file served by the server. */
    private fun push(mid: String, kind: String = "1", contents: JSONObject, extra: JSONObject.() -> Unit = {}) {
        server.putFile("$mid.json", JSONObject().put("en_US", contents).toString().toByteArray())
        server.putMessage(mid, 200)
        val userdata = JSONObject().put("marketingType", kind).put("st", JSONObject()).put("timeBase", "utc0")
            .put("cardDisplayTime", "0,23").put("cardDisplayTimeMin", "0,59").put("ttl", "${now - 60_000},${now + 86_400_000}")
            .put("random", 0).put("cctime", 30).put("ftype", 1).put("etype", 4)
            .put("contents", JSONObject().put("type1", server.baseUrl() + "files/$mid.json")
                .put("type2", server.baseUrl() + "files/$mid.json"))
            .apply(extra)
        val ppmt = JSONObject().put("mid", mid).put("type", "marketing").put("userdata", userdata.toString())
        val data = Bundle().apply { putString("ppmt", ppmt.toString()); putString("smp-requestID", "smp-$mid-1") }
        Robolectric.buildService(ShopFcmService::class.java).create().get().onMessageReceived(RemoteMessage(data))
        SmpSystem.settle(app, now + 60_000)
    }

    private fun link(url: String) = JSONArray().put(JSONObject().put("type", "url").put("url", url))

    private fun state(mid: String): DisplayStatus? {
        val db = MessageStore.getInstance(app)
        return db.getMarketingState(mid).also { db.close() }
    }

    private fun feedbacks(mid: String): List<ErrorCode> {
        val db = MessageStore.getInstance(app)
        val arr = db.getFeedbacks(mid) ?: JSONArray()
        db.close()
        return (0 until arr.length()).map { ErrorCode.fromId(arr.getJSONObject(it).getInt("fbid"))!! }
    }

    @Test
    fun notificationMessageIsStoredDownloadedCheckedAndShown() {
        push("m1", contents = JSONObject().put("ticker", "Sale on").put("title", "Sale").put("text", "Half price today").put("action", link("https://shop.example/sale"))
            .put("button", JSONArray().put(JSONObject().put("title", "Shop").put("action", link("https://shop.example/shop")))))
        assertTrue(server.requests().contains("GET /files/m1.json"))
        assertTrue(server.requests().any { it.startsWith("GET /app-1/marketing/m1/status") })
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.single()
        assertEquals("Sale", posted.notification.extras.getCharSequence("android.title").toString())
        assertEquals("Half price today", posted.notification.extras.getCharSequence("android.text").toString())
        assertEquals("Shop", posted.notification.actions.single().title.toString())
        assertEquals(DisplayStatus.DISPLAYED, state("m1"))
        assertEquals(listOf(ErrorCode.DOWNLOADED, ErrorCode.CONSUMED), feedbacks("m1"))
    }
}
