/*
 * Sends empty-argument calls to the platform bridge channels through the application's messenger
 * under a night configuration. It checks that the UI mode answers dark and that both tracking
 * calls answer authorized, each wrapped in a one-element result list.
 */
package com.samsung.ecomm.global.shop_app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.ATTStatus
import unnamed.PlatformBridgeApi
import unnamed.UIMode

@RunWith(RobolectricTestRunner::class)
class PlatformBridgeTest {
    private fun call(method: String): Any? {
        val codec = PlatformBridgeApi.codec
        // Stays "no reply" if the callback never runs, so a missing reply can be told apart from a
        // null one.
        var answer: Any? = "no reply"
        (RuntimeEnvironment.getApplication() as SamsungApp).messenger
            .send("dev.flutter.pigeon.platform_bridge.PlatformBridge.$method", codec.encodeMessage(listOf<Any?>())) { answer = it?.let(codec::decodeMessage) }
        return answer
    }

    @Test
    @Config(qualifiers = "night")
    fun darkConfigurationAnswersDarkAndTrackingIsAnswered() {
        assertEquals(listOf(UIMode.DARK), call("getCurrentUIMode"))
        assertEquals(listOf(ATTStatus.AUTHORIZED), call("getATTStatus"))
        assertEquals(listOf(ATTStatus.AUTHORIZED), call("requestATT"))
    }
}
