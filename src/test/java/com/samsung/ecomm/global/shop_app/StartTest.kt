/*
 * Starts the main activity and then plays Dart's side: it sends encoded argument lists on the
 * channels that start-up should have registered and decodes the replies. The bridge answers light
 * mode and each listed plugin API answers with a non-empty list. A channel nobody registered has
 * no handler, and its reply reads back as null.
 */
package com.samsung.ecomm.global.shop_app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AdobeSdkFlutterApi
import unnamed.PlatformBridgeApi
import unnamed.SmpFlutterApi
import unnamed.TrustArcFlutterApi
import unnamed.VtoHostApi
import unnamed.UIMode

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication() as SamsungApp

    /** Sends [args] on [channel] as the Dart side does and returns the decoded reply (null: no handler). */
    private fun call(channel: String, args: List<Any?>, codec: io.flutter.plugin.common.MessageCodec<Any?>): Any? {
        var answer: Any? = "no reply"
        app.messenger.send(channel, codec.encodeMessage(args)) { answer = it?.let(codec::decodeMessage) }
        return answer
    }

    @Test
    fun startRegistersTheApisInTheBuild() {
        // setup() drives the activity through create, start and resume, so the registrations done
        // at start-up are in place before the calls below.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNotNull(SamsungApp.getChannel())
        val codec = PlatformBridgeApi.codec
        // No night qualifier is set in this test, so the bridge is expected to answer LIGHT.
        assertEquals(listOf(UIMode.LIGHT), call("dev.flutter.pigeon.platform_bridge.PlatformBridge.getCurrentUIMode", listOf(), codec))
        // each plugin and API answers on its channels: a one-element list is a result, a longer one an error
        val answers = mapOf(
            "dev.flutter.pigeon.smp_flutter.SmpFlutterApi.setSmpOptIn" to (listOf(false) to SmpFlutterApi.codec),
            "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.isSupportFilesSyncRequired" to (listOf<Any?>() to VtoHostApi.codec),
            "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.isConsentPresent" to (listOf<Any?>() to TrustArcFlutterApi.codec),
            "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.getAdobeECID" to (listOf<Any?>() to AdobeSdkFlutterApi.codec),
        ).mapValues { (channel, call) -> call(channel, call.first, call.second) }
        answers.forEach { (channel, reply) -> assertTrue(channel, reply is List<*> && reply.isNotEmpty()) }
        // A channel without a handler gets a null reply, which it?.let leaves as null instead of
        // the "no reply" sentinel.
        assertNull(call("dev.flutter.pigeon.unknown.Api.method", listOf(), codec))
    }
}
