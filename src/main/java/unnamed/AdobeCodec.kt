package unnamed

import Hk.p_2

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Here tag 129 means ToggleMessage, while ExtendedAdobeCodec uses 129 for MessageKind, so both
 * ends of a channel must use the same codec.
 */
object AdobeCodec : p_2() {
    override fun g(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            128.toByte() -> {
                (f(buffer) as? List<Any?>)?.let {
                    NotificationRecord.fromList(it)
                }
            }
            129.toByte() -> {
                (f(buffer) as? List<Any?>)?.let {
                    ToggleMessage.fromList(it)
                }
            }
            else -> super.g(type, buffer)
        }
    }

    override fun p(stream: ByteArrayOutputStream, value: Any?) {
        // Tags 128 and 129 must mirror the ones matched in g.
        when (value) {
            is NotificationRecord -> {
                stream.write(128)
                p(stream, value.toList())
            }
            is ToggleMessage -> {
                stream.write(129)
                p(stream, value.toList())
            }
            else -> super.p(stream, value)
        }
    }
}
