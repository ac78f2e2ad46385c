package unnamed

import Hk.b_2

class BridgeApi(
  val binaryMessenger: b_2,
  val messageChannelSuffix: String = "",
) {
  companion object {
    /** The codec used by BridgeApi. */
    val codec: VtoMessageCodec by lazy {
      VtoMessageCodec()
    }
  }
}
