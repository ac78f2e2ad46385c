package unnamed

/** Replies and errors of the Pigeon channels: a result travels as `[value]`, an error as `[code, message, details]`. */
object ChannelError {
    fun wrapError(exception: Throwable): List<Any?> = unnamed.wrapError(exception)

    fun wrapResult(result: Any?): List<Any?> = unnamed.wrapResult(result)

    /** The error of a host-to-Dart call whose channel gave no answer. */
    fun create(channelName: String): FlutterError =
        FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
