/*
 * Round-trips values through the generated codecs (encode, rewind, decode) and expects an equal
 * value back. Enums are mixed with every standard value kind through EnumAwareCodec, a product
 * with enums through ExtendedAdobeCodec, and a toggle message through AdobeCodec.
 */
package com.samsung.ecomm.global.shop_app

import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.ATTStatus
import unnamed.AdobeCodec
import unnamed.AssuranceLevel
import unnamed.EnumAwareCodec
import unnamed.ExtendedAdobeCodec
import unnamed.MessageKind
import unnamed.ToggleMessage
import unnamed.UIMode
import unnamed.VtoBand
import unnamed.VtoColor
import unnamed.VtoProduct

class CodecTest {
    private fun <T> roundTrip(codec: io.flutter.plugin.common.MessageCodec<T>, value: T): T =
        codec.decodeMessage(codec.encodeMessage(value)!!.flip() as java.nio.ByteBuffer)

    @Test
    fun customTypesRoundTripThroughTheStandardCodec() {
        val standard = listOf(null, true, 7, 1L shl 40, 2.5, "ü", mapOf("k" to listOf(1, "x")), "a".repeat(300))
        assertEquals(listOf<Any?>(listOf(ATTStatus.DENIED, UIMode.DARK), standard),
            roundTrip(EnumAwareCodec(), listOf(listOf(ATTStatus.DENIED, UIMode.DARK), standard)))
        val product = VtoProduct("p1", "Ring", 17.5)
        val vto = listOf(MessageKind.WATCH, AssuranceLevel.ERROR, product)
        assertEquals(vto, roundTrip(ExtendedAdobeCodec(), vto))
        assertEquals(listOf(ToggleMessage(true)), roundTrip(AdobeCodec, listOf(ToggleMessage(true))))
    }
}
