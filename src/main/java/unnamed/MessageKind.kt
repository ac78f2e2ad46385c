package unnamed

/** The device a try-on is for. Travels through the codecs as its raw number. */
enum class MessageKind(val raw: Long) {
    RING(0),
    WATCH(1);

    companion object {
        fun fromInt(raw: Int): MessageKind? = values().firstOrNull { it.raw == raw.toLong() }
    }
}
