package unnamed

import Hk.p_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Message codec that leaves every value to the standard codec. */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "CAST_NEVER_SUCCEEDS")
open class PassthroughCodec : p_2() {
  /**
   * No custom type tags are defined, so every tag is decoded by the standard codec.
   */
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      else -> super.g(type, buffer)
    }
  }

  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      else -> super.p(stream, value)
    }
  }
}
