package unnamed

/**
 * Thrown when Api fails.
 */
class ApiException: Throwable() {
    /** Thrown error code */
    lateinit var code: String
    /** Thrown error message */
    override var message: String? = null
    /** Thrown error details */
    var details: Any? = null
}
