package unnamed

/** App-tracking authorisation, as the Dart side asks for it. Travels through the codecs as its raw number. */
enum class ATTStatus(val raw: Long) {
    NOT_DETERMINED(0),
    RESTRICTED(1),
    DENIED(2),
    AUTHORIZED(3);

    companion object {
        fun fromRaw(raw: Int): ATTStatus? = values().firstOrNull { it.raw == raw.toLong() }
    }
}
