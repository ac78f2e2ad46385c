package unnamed

/** Error class for passing custom error details to Flutter via a channel. */
class FlutterError (
  val code: String,
  override val message: kotlin.String?,
  val details: Any?
) : Throwable()
