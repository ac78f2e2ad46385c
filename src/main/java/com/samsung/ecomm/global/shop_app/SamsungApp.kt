package com.samsung.ecomm.global.shop_app

import android.app.Application
import com.samsung.adobe_sdk.AdobeBridge
import com.samsung.ecomm.global.gbr.R
import consent.TrustArcApi
import app.cyvevia.TorbeDexHolder
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import unnamed.AdobeSdkFlutterApi
import unnamed.PlatformBridgeApi
import unnamed.TrustArcFlutterApi

/**
 * The app's start: it creates the engine's messenger, attaches each plugin to it, sets up each
 * Dart-to-host API with its implementer, and opens the method channel that the receivers invoke.
 */
class SamsungApp : Application() {
    lateinit var messenger: BinaryMessenger
        private set

    override fun onCreate() {
        super.onCreate()
        messenger = DartMessenger()
        val binding = FlutterPlugin.FlutterPluginBinding(this, messenger)
        plugins.forEach { it.onAttachedToEngine(binding) }
        PlatformBridgeApi.setUp(messenger, PlatformBridge(this))
        AdobeSdkFlutterApi.setUp(messenger, AdobeBridge(this))
        clientId = getString(R.string.samsung_account_client_id)
        TrustArcFlutterApi.setUp(messenger, TrustArcApi(this, messenger))
        channel = MethodChannel(messenger, CHANNEL_NAME)
        TorbeDexHolder.implementation.init(this)
    }

    /** The plugins that the engine attaches, in order. */
    private val plugins: List<FlutterPlugin> = listOf(app.flutter.SmpFlutterPlugin(), com.samsung.ecomm.perfect_lib.PerfectLib())

    companion object {
        const val CHANNEL_NAME = "com.samsung.ecomm.global.shop_app/events"
        private var channel: MethodChannel? = null
        private var accountId: String? = null
        private var clientId: String? = null

        fun getChannel(): MethodChannel? = channel

        fun getChannelOrNull(): MethodChannel? = channel

        /** The app's Samsung account client id (a setting); the account id stored is the signed-in user's. */
        fun getClientId(): String? = clientId

        fun getExistingAccountId(): String? = accountId

        fun setAccountId(id: String?) {
            accountId = id
        }
    }
}
