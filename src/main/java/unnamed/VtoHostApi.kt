/*
 * Declares the native calls Flutter can make and wires each one to its own BasicMessageChannel.
 * setUp builds every channel name from a fixed prefix, the method name and an optional suffix. It
 * then either installs a handler that calls the given api or, when api is null, clears the
 * handler. Each handler unpacks the positional argument list, calls the matching method and
 * replies with a list: listOf(null) or wrapResult on success, wrapError on failure. Methods
 * without a callback reply as soon as they return; callback methods reply only when the
 * implementation invokes the callback.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface VtoHostApi {
  /**
   * Synchronous: anything it throws is caught by its handler in setUp and sent back through
   * wrapError instead of reaching the channel.
   */
  fun preInit(device: VTODevice, sdkSupportFilesDownloadUrl: String, enableDarkThemeSupport: Boolean)
  fun setUIColorsLight(uiColors: Map<String, String>)
  fun setUIColorsDark(uiColors: Map<String, String>)

  fun setUITexts(uiTexts: Map<String, String>)

  fun setWatchData(
    watches: List<VTOWatch>,
    cases: List<VTOCase>,
    colors: List<VTOColor>,
    bands: List<VTOBand>,
  )
  /**
   * Each VTORing arrives already decoded by the codec, not as the raw list that VTORing.fromList
   * reads.
   */
  fun setRingData(rings: List<VTORing>)

  /**
   * The Flutter caller gets no reply until the implementation invokes callback; a failed Result is
   * sent back as an error.
   */
  fun getRings(callback: (Result<List<VtoProduct>>) -> Unit)

  fun getWatches(callback: (Result<List<VtoProduct>>) -> Unit)

  /**
   * defaultGuid may be null, since the handler casts it to String? rather than String.
   */
  fun openVTO(defaultGuid: String?, isRtl: Boolean, callback: (Result<Unit>) -> Unit)

  fun init(localeCode: String, countryCode: String, doPreload: Boolean, callback: (Result<Unit>) -> Unit)

  fun isSupportFilesSyncRequired(callback: (Result<Boolean>) -> Unit)
  /**
   * No callback, so the reply goes out as soon as this returns and Flutter cannot wait on anything
   * beyond that return.
   */
  fun downloadSupportFiles()

  companion object {
    /** The codec used by VtoHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Built on first access, so the first BasicMessageChannel created in setUp triggers
      // construction. Handlers cast decoded arguments straight to VTODevice, VTOWatch and similar
      // types, so this codec must produce those classes or the casts throw.
      ExtendedAdobeCodec()
    }
    /** Sets up an instance of `VtoHostApi` to handle messages through the `binaryMessenger`. */
    fun setUp(
        binaryMessenger: BinaryMessenger,
        api: VtoHostApi?,
        messageChannelSuffix: String = "",
    ) {
        // The suffix gets a leading dot only when it is non-empty: suffix "a" gives a name ending
        // "preInit.a", while "" leaves the name ending "preInit", so several setUp calls with
        // different suffixes register separate channels.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // Each run block keeps its channel local, so the same name can be reused for every method
      // below.
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.preInit$separatedMessageChannelSuffix",
                codec,
            )
        // Passing null for api removes the handler on this channel name, which is how a caller
        // unregisters.
        if (api != null) {
          // The arguments are cast before the try block, so a message with the wrong shape throws
          // out of the handler; only exceptions from the api call itself become an error reply.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val device = args[0] as VTODevice
            val sdkSupportFilesDownloadUrl = args[1] as String
            val enableDarkThemeSupport = args[2] as Boolean
            val wrapped: List<Any?> = run {
              try {
                api.preInit(device, sdkSupportFilesDownloadUrl, enableDarkThemeSupport)
                // A method returning Unit still needs a reply value, so success is a one-element
                // list holding null.
                listOf(null)
              } catch (exception: Throwable) {
                // Catching Throwable means even Errors from the implementation are turned into a
                // reply.
                wrapError(exception)
              }
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.setUIColorsLight$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          // Same pattern as preInit with a single map argument; the map cast cannot check key and
          // value types because of erasure.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val uiColors = args[0] as Map<String, String>
            val wrapped: List<Any?> = run {
              try {
                api.setUIColorsLight(uiColors)
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.setUIColorsDark$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val uiColors = args[0] as Map<String, String>
            val wrapped: List<Any?> = run {
              try {
                api.setUIColorsDark(uiColors)
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.setUITexts$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val uiTexts = args[0] as Map<String, String>
            val wrapped: List<Any?> = run {
              try {
                api.setUITexts(uiTexts)
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.setWatchData$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The four lists are read by position in the same order as the parameters of
            // setWatchData. Generic casts only check that each value is a List, so a wrong element
            // type shows up later, when an element is used.
            val watches = args[0] as List<VTOWatch>
            val cases = args[1] as List<VTOCase>
            val colors = args[2] as List<VTOColor>
            val bands = args[3] as List<VTOBand>
            val wrapped: List<Any?> = run {
              try {
                api.setWatchData(watches, cases, colors, bands)
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.setRingData$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val rings = args[0] as List<VTORing>
            val wrapped: List<Any?> = run {
              try {
                api.setRingData(rings)
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.getWatches$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          // The incoming message is ignored because getWatches takes no arguments.
          channel.setMessageHandler { _, reply ->
            api.getWatches { result: Result<List<VtoProduct>> ->
              val error = result.exceptionOrNull()
              // A failed Result is checked first; otherwise getOrNull returns the successful list
              // for wrapResult.
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.getRings$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          // Registered after getWatches, but each channel is independent, so registration order
          // does not matter.
          channel.setMessageHandler { _, reply ->
            api.getRings { result: Result<List<VtoProduct>> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.init$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val localeCode = args[0] as String
            val countryCode = args[1] as String
            val doPreload = args[2] as Boolean
            // reply is captured by the callback and used only when init completes it, so the
            // Flutter call stays pending until then.
            api.init(localeCode, countryCode, doPreload) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                // Unit success goes through wrapResult(null) here, whereas the synchronous
                // handlers reply with listOf(null) directly.
                reply.reply(wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.openVTO$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val defaultGuid = args[0] as String?
            val isRtl = args[1] as Boolean
            api.openVTO(defaultGuid, isRtl) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                reply.reply(wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.downloadSupportFiles$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          // No arguments are read; the handler only calls downloadSupportFiles and reports whether
          // it threw.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = run {
              try {
                api.downloadSupportFiles()
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.isSupportFilesSyncRequired$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          // The Boolean from the callback goes back through wrapResult, and a failure takes the
          // wrapError path as in getWatches.
          channel.setMessageHandler { _, reply ->
            api.isSupportFilesSyncRequired { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
