package app.flutter

import android.content.Intent
import app.db.MessageStore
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

/** The SMP calls from Dart (issue 3), through SamsungApp's messenger and SmpFlutterPlugin. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingJobScheduler::class])
class SmpFlutterPluginTest {
    private val app get() = RuntimeEnvironment.getApplication() as SamsungApp
    private val prefs get() = SmpPreferences.getInstance(app)
    private lateinit var server: SmpServer

    @Before
    fun setUp() {
        SmpSystem.reset()
        SmpSystem.installPlayServices(app)
        server = SmpServer(0)
        prefs.setBaseUrl(server.baseUrl())
    }

    @After
    fun tearDown() = server.stop()

    private fun call(method: String, vararg args: Any?): Any? {
        val codec = SmpFlutterApi.codec
        var answer: Any? = "no reply"
        app.messenger.send("dev.flutter.pigeon.smp_flutter.SmpFlutterApi.$method", codec.encodeMessage(args.toList())) {
            answer = it?.let(codec::decodeMessage)
        }
        SmpSystem.settle(app)
        return answer
    }

    private fun events(name: String) = shadowOf(app).broadcastIntents
        .filter { it.action == PushSender.ACTION && it.getStringExtra("event") == name }

    private fun initialised(): String {
        assertEquals(listOf(null), call("initialise", "app-1"))
        return prefs.smpId
    }

    @Test
    fun initialiseRegistersPushAndUploadsTheClient() {
        val smpId = initialised()
        assertEquals("app-1", prefs.aid)
        assertEquals("fcm", prefs.ptype)
        assertTrue(prefs.pid.startsWith("local-"))
        assertEquals(listOf(smpId), server.smpIds())
        val basic = server.uploads(smpId).single().getJSONObject("basic")
        assertEquals(prefs.pid, basic.getString("pid"))
        assertTrue(prefs.smpFirstUploadTime > 0)
        assertEquals(1, events("push_registration_success").size)
    }
}
