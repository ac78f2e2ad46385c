/*
 * Provides an open codec that behaves like StandardMessageCodec; reading and writing fall through
 * a when holding only an else branch, so every type and value reaches the base implementation.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Message codec that leaves every value to the standard codec. */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "CAST_NEVER_SUCCEEDS")
open class PassthroughCodecAlt : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      else -> super.writeValue(stream, value)
    }
  }
}
