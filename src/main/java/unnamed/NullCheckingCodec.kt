package unnamed

import Hk.p_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Both overrides only delegate to the parent codec unchanged.
 */
open class NullCheckingCodec() : p_2() {
    override fun g(type: Byte, buffer: ByteBuffer): Any? {
        return super.g(type, buffer)
    }
    override fun p(stream: ByteArrayOutputStream, value: Any?) {
        super.p(stream, value)
    }
}
