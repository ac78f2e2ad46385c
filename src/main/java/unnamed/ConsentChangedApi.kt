package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class ConsentChangedApi(
	private val binaryMessenger: BinaryMessenger,
	private val messageChannelSuffix: String = ""
) {
	/** Called when the user's consent preferences are updated */
	fun setOnConsentChanged(callback: (Result<kotlin.Unit>) -> Unit) {
		val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
		val channelName = "dev.flutter.pigeon.trust_arc_flutter.OnConsentChangedCallback.onConsentChanged$separatedMessageChannelSuffix"
		val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
		// The message itself is null; only the reply carries information.
		channel.send(null) {
			if (it is List<*>) {
				// More than one element means an error (code, message, optional details); a
				// shorter list succeeds, and a non-list reply, including null, fails the channel.
				if (it.size > 1) {
					callback(Result.failure(ApiError(it[0] as String, it[1] as String, it[2] as String?)))
				} else {
					callback(Result.success(Unit))
				}
			} else {
				callback(Result.failure(ChannelError.create(channelName)))
			}
		}
	}
	companion object {
		/** The codec used by ConsentChangedApi. */
		val codec: MessageCodec<Any?> by lazy {
			TrustArcCodec()
		}
	}
}
