/*
 * Adds two enums and six classes to Flutter's standard codec. Enums are written as a tag byte plus
 * their raw number, and on reading that number is taken as a Long, narrowed to Int and passed to
 * fromInt. Classes are written as a tag byte plus their toList() form and rebuilt with fromList.
 * The class is open, so it can be subclassed.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Tags 129 to 136 mark this codec's extra types, and any other tag or value falls through to the
 * base class. A new type needs the same fresh tag added in both readValueOfType and writeValue.
 */
open class ExtendedAdobeCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            129.toByte() -> {
                (readValue(buffer) as Long?)?.let {
                    MessageKind.fromInt(it.toInt())
                }
            }
            130.toByte() -> {
                (readValue(buffer) as Long?)?.let {
                    AssuranceLevel.fromInt(it.toInt())
                }
            }
            131.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    VtoProduct.fromList(it)
                }
            }
            132.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    VtoRing.fromList(it)
                }
            }
            133.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    VtoWatch.fromList(it)
                }
            }
            134.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    VtoCase.fromList(it)
                }
            }
            135.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    VtoColor.fromList(it)
                }
            }
            136.toByte() -> {
                (readValue(buffer) as? List<Any?>)?.let {
                    VtoBand.fromList(it)
                }
            }
            else -> super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // Each tag written here must equal the one readValueOfType matches for that type. Enums travel as their
        // raw number and classes as their toList() form.
        when (value) {
            is MessageKind -> {
                stream.write(129)
                // The raw number goes back through writeValue, and since it matches none of the
                // cases above it reaches the base encoding.
                writeValue(stream, value.raw)
            }
            is AssuranceLevel -> {
                stream.write(130)
                writeValue(stream, value.raw)
            }
            is VtoProduct -> {
                stream.write(131)
                // The base codec writes each list element through writeValue again, so a custom
                // type nested inside this list is tagged by this same method.
                writeValue(stream, value.toList())
            }
            is VtoRing -> {
                stream.write(132)
                writeValue(stream, value.toList())
            }
            is VtoWatch -> {
                stream.write(133)
                writeValue(stream, value.toList())
            }
            is VtoCase -> {
                stream.write(134)
                writeValue(stream, value.toList())
            }
            is VtoColor -> {
                stream.write(135)
                writeValue(stream, value.toList())
            }
            is VtoBand -> {
                stream.write(136)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
