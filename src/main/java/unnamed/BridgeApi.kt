/*
 * Holds a messenger and optional channel suffix, plus one lazily created VtoMessageCodec shared by
 * every instance.
 */
package unnamed

import io.flutter.plugin.common.BinaryMessenger

class BridgeApi(
  val binaryMessenger: BinaryMessenger,
  val messageChannelSuffix: String = "",
) {
  companion object {
    /** The codec used by BridgeApi. */
    val codec: VtoMessageCodec by lazy {
      VtoMessageCodec()
    }
  }
}
