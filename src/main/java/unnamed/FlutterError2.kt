/*
 * Error carrying a code, message and optional details, which buildErrorList copies unchanged.
 */
package unnamed

class FlutterError2(
    val code: String, 
    override val message: String?, val details: Any? = null) : Throwable()
