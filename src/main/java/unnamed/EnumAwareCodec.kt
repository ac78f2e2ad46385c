package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Codec that writes enums as their raw integer value.
 *
 * Type tags:
 *   129 ([ATTStatus])
 *   130 ([UIMode])
 */
open class EnumAwareCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // The raw value is read back as Long and narrowed to Int; a null value decodes to null.
      129.toByte() -> (readValue(buffer) as Long?)?.let {
        ATTStatus.fromRaw(it.toInt())
      }
      130.toByte() -> (readValue(buffer) as Long?)?.let {
        UIMode.fromRaw(it.toInt())
      }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is ATTStatus -> {
        // Writes the tag byte before the raw value, the same order readValueOfType reads them in.
        stream.write(129)
        writeValue(stream, value.raw)
      }
      is UIMode -> {
        stream.write(130)
        writeValue(stream, value.raw)
      }
      else -> super.writeValue(stream, value)
    }
  }
}
