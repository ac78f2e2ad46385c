package com.samsung.ecomm.global.shop_app

import android.app.Application
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import unnamed.PlatformBridgeApi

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
        channel = MethodChannel(messenger, CHANNEL_NAME)
    }

    /** The plugins that the engine attaches, in order. */
    private val plugins: List<FlutterPlugin> = listOf(app.flutter.SmpFlutterPlugin())

    companion object {
        const val CHANNEL_NAME = "com.samsung.ecomm.global.shop_app/events"
        private var channel: MethodChannel? = null
        private var accountId: String? = null

        fun getChannel(): MethodChannel? = channel

        fun getChannelOrNull(): MethodChannel? = channel

        fun getAccountId(): String? = accountId

        fun getExistingAccountId(): String? = accountId

        fun setAccountId(id: String?) {
            accountId = id
        }
    }
}
