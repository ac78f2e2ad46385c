/*
 * Gives Flutter's standard message codec two extra types. NotificationRecord is tagged 128 and
 * ToggleMessage is tagged 129. Each is sent as its tag byte followed by its toList() form, and any
 * other value uses the base encoding.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object AdobeCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            128.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    NotificationRecord.fromList(it)
                }
            }
            129.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    ToggleMessage.fromList(it)
                }
            }
            else -> super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // Tags 128 and 129 must mirror the ones matched in readValueOfType.
        when (value) {
            is NotificationRecord -> {
                stream.write(128)
                writeValue(stream, value.toList())
            }
            is ToggleMessage -> {
                stream.write(129)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
