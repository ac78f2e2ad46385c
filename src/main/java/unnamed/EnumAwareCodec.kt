package unnamed

import Hk.p_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Codec that writes enums as their raw integer value.
 *
 * Type tags:
 *   129 ([ATTStatus])
 *   130 ([UIMode])
 */
open class EnumAwareCodec : p_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // The raw value is read back as Long and narrowed to Int; a null value decodes to null.
      129.toByte() -> (this.f(buffer) as Long?)?.let {
        ATTStatus.fromRaw(it.toInt())
      }
      130.toByte() -> (this.f(buffer) as Long?)?.let {
        UIMode.fromRaw(it.toInt())
      }
      else -> super.g(type, buffer)
    }
  }

  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is ATTStatus -> {
        // Writes the tag byte before the raw value, the same order g reads them in.
        stream.write(129)
        p(stream, value.raw)
      }
      is UIMode -> {
        stream.write(130)
        p(stream, value.raw)
      }
      else -> super.p(stream, value)
    }
  }
}
