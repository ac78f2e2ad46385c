package unnamed

import Hk.p_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Message codec that leaves every value to the standard codec. */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "CAST_NEVER_SUCCEEDS")
open class PassthroughCodecAlt : p_2() {
  /**
   * No tags of its own; every type tag falls through to the standard decoding.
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
