package unnamed

import Hk.a_2
import Hk.b_2
import Hk.h_2

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class ConsentChangedApi(
	private val binaryMessenger: b_2,
	private val messageChannelSuffix: String = ""
) {
	/** Called when the user's consent preferences are updated */
	fun setOnConsentChanged(callback: (Result<kotlin.Unit>) -> Unit) {
		val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
		val channelName = "dev.flutter.pigeon.trust_arc_flutter.OnConsentChangedCallback.onConsentChanged$separatedMessageChannelSuffix"
		val channel = a_2(binaryMessenger, channelName, codec)
		// The message itself is null; only the reply carries information.
		channel.d(null) {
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
		val codec: h_2<Any?> by lazy {
			TrustArcCodec()
		}
	}
}
