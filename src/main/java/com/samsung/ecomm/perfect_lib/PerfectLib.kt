/*
 * Bridges a Flutter app to a virtual try-on screen: Dart calls arrive through the VtoHostApi
 * overrides, and replies go back through four outgoing channel objects created on attach. Device,
 * download URL, product lists, texts and color maps live in companion fields, so they outlive one
 * engine attachment and are read by the try-on screen and helpers through static getters. preInit
 * must run before init and isSupportFilesSyncRequired, which fail while no device is stored. A
 * private broadcast receiver relays in-app log and event messages to Dart.
 */
package com.samsung.ecomm.perfect_lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.core.content.ContextCompat
import com.samsung.ecomm.perfect_lib.ui.WatchVTOActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import unnamed.AssuranceLevel
import unnamed.BridgeApi
import unnamed.DownloadCallbackApi
import unnamed.EventChannelApi
import unnamed.LogApi
import unnamed.VtoBand
import unnamed.VtoCase
import unnamed.VtoColor
import unnamed.VtoDevice
import unnamed.VtoHostApi
import unnamed.VtoProduct
import unnamed.VtoRing
import unnamed.VtoWatch

class PerfectLib : FlutterPlugin, VtoHostApi {
    /**
     * Handles two message types on the pipe action. Intents without MESSAGE_TYPE, or with any
     * other type, are dropped.
     */
    private val broadCastReceiver = (object: BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            intent ?: return
            val messageType = intent.getStringExtra("MESSAGE_TYPE") ?: return
            if(messageType == "LOG_MESSAGE") {
                val logLevelStr = intent.getStringExtra("LOG_LEVEL")
                // The LOG_LEVEL string must exactly match an AssuranceLevel constant name, since
                // valueOf throws otherwise; a missing level defaults to ERROR.
                val logLevel = if (logLevelStr != null) AssuranceLevel.valueOf(logLevelStr) else AssuranceLevel.ERROR
                // The empty lambda ignores Dart's reply, and nothing is sent while the plugin is
                // detached.
                logChannel?.log(logLevel, intent.getStringExtra("LOG_CONTENT") ?: "") {}
            } else if(messageType == "EVENT_MESSAGE") {
                val eventName = intent.getStringExtra("EVENT_NAME")
                val eventData = intent.getBundleExtra("EVENT_CONTENT")
                val eventDataMap = hashMapOf<String, String>()
                // Only String values are copied: for example, {"sku": "A1", "count": 3} becomes
                // {"sku": "A1"}, because getString returns null for the integer.
                eventData?.let {it.keySet()?.forEach { key ->
                    val value = it.getString(key)
                    value?.let { eventDataMap[key] = value }
                }}
                // A missing EVENT_NAME is sent as an empty string.
                eventChannel?.sendEvent(eventName ?: "", eventDataMap) {}
            }
        }
    })

    private var sdkChannel: DownloadCallbackApi? = null
    private var settingsChannel: BridgeApi? = null
    private var eventChannel: EventChannelApi? = null
    private var logChannel: LogApi? = null
    private var context: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        // The receiver is not exported, so other apps cannot deliver to it. It stays registered
        // until onDetachedFromEngine.
        ContextCompat.registerReceiver(context!!, broadCastReceiver, IntentFilter("com.perfect_lib.MESSAGE_PIPE"), ContextCompat.RECEIVER_NOT_EXPORTED)
        VtoHostApi.setUp(binding.binaryMessenger, this)
        sdkChannel = DownloadCallbackApi(binding.binaryMessenger)
        settingsChannel = BridgeApi(binding.binaryMessenger)
        eventChannel = EventChannelApi(binding.binaryMessenger)
        logChannel = LogApi(binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Companion fields are not cleared here, so configuration from preInit and the setters
        // survives a detach and reattach.
        context?.unregisterReceiver(broadCastReceiver)
        context = null
        VtoHostApi.setUp(binding.binaryMessenger, null)
        sdkChannel = null
        settingsChannel = null
        eventChannel = null
        logChannel = null
    }

    override fun init(localeCode: String, countryCode: String, doPreload: Boolean, callback: (Result<Unit>) -> Unit) {
        if(device == null){
            callback.invoke(Result.failure(Exception("preInit should be called prior before calling any sdk functions")))
            return
        }
        val initializationListener = InitializationListener(callback)
        context?.let {
            SdkUtility.initSdk(
                device = device!!,
                applicationContext = it,
                countryCode = countryCode,
                localeCode = localeCode,
                callback = initializationListener,
                doPreload = doPreload)
        } ?: run {
            callback.invoke(Result.failure(Exception("Failed to initialize Perfect Lib as the activity is null")))
        }

    }

    override fun isSupportFilesSyncRequired(callback: (Result<Boolean>) -> Unit) {
        if(device == null){
            callback.invoke(Result.failure(Exception("preInit should be called prior before calling any sdk functions")))
            return
        }
        context?.let { SdkUtility.checkFileUpdate(it, device!!, supportFilesDownloadUrl?: "", callback = callback) } ?:
        run { callback.invoke(Result.failure(Exception("isSupportFilesSyncRequired failed as the applicationContext is null"))) }
    }

    override fun preInit(
        device: VtoDevice,
        sdkSupportFilesDownloadUrl: String,
        enableDarkThemeSupport: Boolean,
    ) {
        // These writes go to companion fields, so the values are shared by all instances and read
        // later by openVTO and the static getters.
        PerfectLib.enableDarkThemeSupport = enableDarkThemeSupport
        PerfectLib.device = device
        supportFilesDownloadUrl = sdkSupportFilesDownloadUrl
    }

    override fun downloadSupportFiles() {
        context?.applicationContext?.let { SdkUtility.downloadFile(it, supportFilesDownloadUrl ?: "", sdkChannel) }
    }

    override fun setUIColorsDark(uiColors: Map<String, String>) {
        // The map is only stored here; it takes effect on the next openVTO.
        darkUiColors = uiColors
    }

    override fun setUITexts(uiTexts: Map<String, String>) {
        PerfectLib.uiTexts = uiTexts
    }

    override fun setUIColorsLight(uiColors: Map<String, String>) {
        PerfectLib.uiColors = uiColors
    }

    override fun setRingData(rings: List<VtoRing>) {
        PerfectLib.rings = rings
    }

    override fun setWatchData(watches: List<VtoWatch>, cases: List<VtoCase>, colors: List<VtoColor>, bands: List<VtoBand>) {
        PerfectLib.watches = watches
        PerfectLib.cases = cases
        PerfectLib.colors = colors
        PerfectLib.bands = bands
    }

    override fun getWatches(callback: (Result<List<VtoProduct>>) -> Unit) {
        SdkUtility.syncWatchSkus(callback)
    }

    override fun getRings(callback: (Result<List<VtoProduct>>) -> Unit) {
        SdkUtility.syncRingSkus(callback)
    }

    override fun openVTO(defaultGuid: String?, isRtl: Boolean, callback: (Result<Unit>) -> Unit) {
        try {
            SdkUtility.reset()
            // The mask keeps only the night bits of uiMode. The result is null when no context is
            // attached, which counts as not night.
            val mode = context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
            // Dark colors are used only in night mode, with a dark map set and dark support
            // enabled by preInit. For example, night mode with support disabled uses the light
            // map. If the light map is null, the color state keeps the last applied map.
            if(mode == Configuration.UI_MODE_NIGHT_YES && darkUiColors != null && enableDarkThemeSupport)
                darkUiColors?.let { applyUiColors(it) }
            else uiColors?.let { applyUiColors(it) }
            val intent = Intent(context, WatchVTOActivity::class.java)
            // NEW_TASK is required because context is the application context. SINGLE_TOP reuses a
            // try-on screen already at the top instead of stacking another.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("DEFAULT_GUID", defaultGuid)
            intent.putExtra("IS_RTL", isRtl)
            context?.startActivity(intent)
            // Success only means the start request was made. An exception in any step above is
            // reported as a failure instead.
            callback.invoke(Result.success(Unit))
        }catch (e: Exception){
            callback.invoke(Result.failure(e))
        }
    }

    fun applyUiColors(uiColors: Map<String, String>) {
        setUiColorsMap(uiColors)
    }

    companion object{
        private var supportFilesDownloadUrl: String? = null
        private var uiTexts: Map<String, String>? = null
        private var darkUiColors: Map<String, String>? = null
        private var uiColors: Map<String, String>? = null
        private var watches: List<VtoWatch>? = null
        private var cases: List<VtoCase>? = null
        private var bands: List<VtoBand>? = null
        private var colors: List<VtoColor>? = null
        private var rings: List<VtoRing>? = null
        private var device: VtoDevice? = null
        private var enableDarkThemeSupport = false
        /**
         * Because this is Compose state, composables reading colors through getColor recompose
         * when setUiColorsMap replaces the map. It starts empty, so each getColor returns its
         * default until openVTO applies a map.
         */
        private val uiColorsState: MutableState<Map<String,String>> = mutableStateOf(mapOf())


        fun getRings(): List<VtoRing>? {
            return rings
        }

        fun getDevice(): VtoDevice? {
            return device
        }

        fun getWatches(): List<VtoWatch>? {
            return watches
        }

        fun getCases(): List<VtoCase>? {
            return cases
        }

        fun getBands(): List<VtoBand>? {
            return bands
        }

        fun getColors(): List<VtoColor>? {
            return colors
        }

        fun getUiColors(): Map<String, String>? {
            return uiColors
        }

        fun getDarkUiColors(): Map<String, String>? {
            return darkUiColors
        }

        fun getUiTexts(): Map<String, String>? {
            return uiTexts
        }

        fun isDarkThemeSupported(): Boolean {
            return enableDarkThemeSupport
        }

        fun getUiColorsMap(): Map<String,String>{
            return uiColorsState.value
        }
        fun setUiColorsMap(uiColorsMap: Map<String,String>){
            uiColorsState.value = uiColorsMap
        }
        /**
         * An absent key falls back to defaultHex, so getColor("missing") yields white. The hex
         * must be a form Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB", or it throws
         * IllegalArgumentException.
         */
        fun getColor(key: String, defaultHex: String = "#ffffff"): ComposeColor {
            val colorHex = getUiColorsMap()[key] ?: defaultHex
            return ComposeColor(Color.parseColor(colorHex))
        }
    }
}
