package unnamed

/** The level of a log line sent to Dart. Travels through the codecs as its raw number. */
enum class AssuranceLevel(val raw: Long) {
    INFO(0),
    ERROR(1);

    companion object {
        fun fromInt(raw: Int): AssuranceLevel? = values().firstOrNull { it.raw == raw.toLong() }
    }
}
