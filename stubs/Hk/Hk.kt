// Stand-in for the obfuscated names under which part of the app reaches the Flutter embedding (not served):
// they are the io.flutter stand-ins, so one messenger serves both spellings.
package Hk

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

typealias b_2 = BinaryMessenger

typealias h_2<T> = MessageCodec<T>

/** The standard codec under its obfuscated members: `g` reads a value of a type tag, `p` writes, `f` reads. */
open class p_2 : StandardMessageCodec() {
    open fun g(type: Byte, buffer: ByteBuffer): Any? = super.readValueOfType(type, buffer)

    open fun p(stream: ByteArrayOutputStream, value: Any?) = super.writeValue(stream, value)

    fun f(buffer: ByteBuffer): Any? = readValue(buffer)

    final override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = g(type, buffer)

    final override fun writeValue(stream: ByteArrayOutputStream, value: Any?) = p(stream, value)
}

/** BasicMessageChannel: `e` sets the handler, `d` sends with a reply callback. */
class a_2(messenger: b_2, name: String, codec: h_2<Any?>) {
    private val channel = BasicMessageChannel(messenger, name, codec)

    fun interface Reply {
        fun a(reply: Any?)
    }

    fun interface Handler {
        fun onMessage(message: Any?, reply: Reply)
    }

    fun e(handler: Handler?) {
        channel.setMessageHandler(handler?.let { h -> BasicMessageChannel.MessageHandler { message, reply -> h.onMessage(message) { reply.reply(it) } } })
    }

    fun d(message: Any?, callback: ((Any?) -> Unit)?) {
        channel.send(message, callback?.let { c -> BasicMessageChannel.Reply { c(it) } })
    }
}
