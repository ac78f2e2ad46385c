/*
 * Robolectric tests for the Adobe Pigeon channel and the FCM service. call encodes arguments with
 * AdobeSdkFlutterApi's codec and sends them through the app's messenger as the Dart side would,
 * returning the decoded reply list. Each test then reads the state recorded on AdobeSdk: assurance
 * URL, push token, user key and tracked events.
 */
package com.samsung.adobe_sdk

import com.adobe.marketing.mobile.AdobeSdk
import com.google.firebase.messaging.RemoteMessage
import com.samsung.ecomm.global.shop_app.SamsungApp
import com.samsung.ecomm.global.shop_app.ShopFcmService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AdobeSdkFlutterApi

@RunWith(RobolectricTestRunner::class)
class AdobeTest {
    /** Sends [args] to [method] of the Adobe API as the Dart side does and returns the decoded reply. */
    private fun call(method: String, vararg args: Any?): List<*> {
        val codec = AdobeSdkFlutterApi.codec
        // Stays a String if no reply arrives before send returns, so the cast below fails the
        // test.
        var answer: Any? = "no reply"
        (RuntimeEnvironment.getApplication() as SamsungApp).messenger
            .send("dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi.$method", codec.encodeMessage(args.toList())) { answer = it?.let(codec::decodeMessage) }
        return answer as List<*>
    }

    @Test
    fun dartCallsReachTheSdkAndReply() {
        // An error reply is a list whose first element is the exception's class name; a blank
        // launch id is rejected.
        assertEquals("IllegalArgumentException", call("initSdk", " ", "", false, "prod")[0])
        // A successful call with no value replies with a list holding only null.
        assertEquals(listOf(null), call("initSdk", "launch-1", "shop://assurance", true, "prod"))
        assertEquals("shop://assurance", AdobeSdk.assuranceUrl)
        assertEquals(listOf(null), call("registerDevice", "guid-1", "token-1"))
        assertEquals("token-1" to "guid-1", AdobeSdk.pushToken to AdobeSdk.userKey)
        val ecid = call("getAdobeECID")[0] as String
        // The web variable carries the ECID as MCMID, with "=" URL-encoded as %3D.
        assertTrue(call("getAdobeWebVariable")[0].toString().contains("MCMID%3D$ecid"))
        assertEquals(listOf(null), call("trackNotificationClick", "m-1", "d-1"))
        assertEquals("click" to mapOf("_mId" to "m-1", "_dId" to "d-1"), AdobeSdk.tracked.last())
        assertEquals(listOf("{\"home\":[]}"), call("updatePropositions", listOf("home")))
        // Only "home" comes back, the one surface updated above; "cart" is absent.
        assertEquals(listOf("{\"home\":[]}"), call("getPropositions", listOf("home", "cart")))
    }

    @Test
    fun anAdobePushIsTrackedAndAnotherIsNot() {
        val service = Robolectric.buildService(ShopFcmService::class.java).create().get()
        val push = RemoteMessage.Builder("shop@fcm.googleapis.com").addData("_mId", "m-2").addData("_dId", "d-2")
        // A data message with source "Adobe" is tracked as "receive" with its _mId and _dId.
        service.onMessageReceived(push.addData("source", "Adobe").build())
        assertEquals("receive" to mapOf("_mId" to "m-2", "_dId" to "d-2"), AdobeSdk.tracked.last())
        val count = AdobeSdk.tracked.size
        // The same builder is reused, so "smp" replaces the source key, and this push adds no
        // tracked event.
        service.onMessageReceived(push.addData("source", "smp").build())
        assertEquals(count, AdobeSdk.tracked.size)
    }
}
