package unnamed

/** The device's light or dark appearance. Travels through the codecs as its raw number. */
enum class UIMode(val raw: Long) {
    LIGHT(0),
    DARK(1);

    companion object {
        fun fromRaw(raw: Int): UIMode? = values().firstOrNull { it.raw == raw.toLong() }
    }
}
