/*
 * Lets the plugin's code refer to a small set of shared classes by several other names: three
 * error names resolve to FlutterError, two codec names to the passthrough and delegating codecs,
 * and the try-on names to the VTO classes.
 */
package unnamed

import io.flutter.plugin.common.MessageCodec

// One class under the several names its callers use.
typealias ChannelException = FlutterError
typealias LoggerError = FlutterError
typealias DownloadCallbackError = FlutterError
typealias ErrorHelper = ErrorUtils
typealias ChannelErrorFactory = ChannelError
typealias LoggerChannelError = ChannelError
typealias TrustArcCodec = PassthroughCodec
typealias VtoMessageCodec = DelegatingMessageCodec
/**
 * Both spellings name MessageKind, whose only values are RING and WATCH.
 */
typealias VTODevice = MessageKind
typealias VtoDevice = MessageKind
typealias VtoProduct = VTOProduct
typealias VtoRing = VTORing
typealias VtoWatch = VTOWatch
typealias VtoCase = VTOCase
typealias VtoColor = VTOColor
typealias VtoBand = VTOBand

/** The codec of AdobeSdkFlutterApi's channels. */
fun AdobeSdkFlutterApiCodec(): MessageCodec<Any?> = AdobeCodec
