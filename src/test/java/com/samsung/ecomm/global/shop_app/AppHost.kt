package com.samsung.ecomm.global.shop_app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

/**
 * The start command: runs the app in its host (Android under Robolectric) and plays the Dart side.
 * It starts SamsungApp from the manifest and MainActivity, then reads the calls file named by
 * -Dcalls: each line a Pigeon channel name and its arguments as a JSON list. Each call is sent
 * through the app's messenger, encoded with the channel's codec as the Dart side would, and its reply
 * is printed decoded, with the notifications posted and activities started since. An argument
 * "enum:<class>.<NAME>" is that enum constant (e.g. "enum:unnamed.MessageKind.WATCH").
 *
 * A line `broadcast <action or receiver class> <json extras>` sends a broadcast to the app's receivers instead.
 *
 *   mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [com.samsung.android.sdk.smp.RecordingJobScheduler::class])
class AppHost {
    @Test
    fun run() {
        val calls = File(System.getProperty("calls") ?: return)
        val app = RuntimeEnvironment.getApplication() as SamsungApp
        System.getProperty("consentData")?.let { data -> // the stand-in consent server, over a copy of its data
            consent.server.ConsentServer(kotlin.io.path.createTempDirectory().toFile().also { File(data).copyRecursively(it, true) }).start()
        }
        println("started ${app.javaClass.name}")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        println("launched ${MainActivity::class.java.name}")
        listenAsDart(app.messenger)
        val smp = startSmpServer(app)
        var served = 0
        try {
        val shown = Shown(app)
        shown.report()
        calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val name = line.substringBefore(' ')
            if (name == "broadcast") return@forEach broadcast(app, line.substringAfter(' ')).also { settle(); shown.report() }
            if (name == "push" || name == "wait" || name == "serve") {
                pushOrWait(app, name, line.substringAfter(' '), smp)
                settle()
                shown.report()
                smp?.requests()?.drop(served)?.forEach { println("smp server: $it") }
                served = smp?.requests()?.size ?: 0
                return@forEach
            }
            val args = toValue(JSONArray(line.substringAfter(' ', "[]")))
            println("call $name $args")
            val codec = codecOf(name)
            app.messenger.send(name, codec.encodeMessage(args)) { reply ->
                println("reply $name ${reply?.let { codec.decodeMessage(it) } ?: "null: channel-error, no handler on '$name'"}")
            }
            settle()
            shown.report()
            smp?.requests()?.drop(served)?.forEach { println("smp server: $it") }
            served = smp?.requests()?.size ?: 0
        }
        } finally {
            smp?.stop()
        }
    }

    /**
     * The push SDK's host: Play services installed, and the SMP server stand-in on the port of the
     * app's setting smp_base_url (127.0.0.1).
     */
    private fun startSmpServer(app: Context): smpserver.SmpServer? {
        com.samsung.android.sdk.smp.SmpSystem.installPlayServices(app)
        val port = android.net.Uri.parse(app.getString(com.samsung.ecomm.global.gbr.R.string.smp_base_url)).port
        return runCatching { smpserver.SmpServer(port) }.onSuccess { println("smp server ${it.baseUrl()}") }
            .onFailure { println("smp server not started: $it") }.getOrNull()
    }

    /**
     * `push {json data map}` delivers an FCM message to the app's FCM service; `wait <minutes>`
     * moves the clock on, so that alarms due by then fire; `serve <mid> {contents json}` gives the
     * SMP server a message: its contents file at files/<mid>.json and its status (200, show).
     */
    private fun pushOrWait(app: Context, name: String, arg: String, smp: smpserver.SmpServer?) {
        println("$name $arg")
        if (name == "serve") {
            smp?.putFile(arg.substringBefore(' ') + ".json", arg.substringAfter(' ').toByteArray())
            smp?.putMessage(arg.substringBefore(' '), 200)
        } else if (name == "push") {
            val data = JSONObject(arg)
            val extras = android.os.Bundle().apply { data.keys().forEach { putString(it, data.getString(it)) } }
            Robolectric.buildService(ShopFcmService::class.java).create().get()
                .onMessageReceived(com.google.firebase.messaging.RemoteMessage(extras))
        } else {
            com.samsung.android.sdk.smp.SmpSystem.settle(app, System.currentTimeMillis() + arg.trim().toLong() * 60_000)
        }
    }

    /**
     * A line `broadcast <action or receiver class> <json extras>` sends a broadcast as the system or play services
     * would: to the receivers of the action, or to the named receiver.
     */
    private fun broadcast(app: Context, line: String) {
        val target = line.substringBefore(' ')
        val intent = if (runCatching { Class.forName(target) }.isSuccess) Intent().setClassName(app, target) else Intent(target)
        val extras = JSONObject(line.substringAfter(' ', "{}"))
        extras.keys().forEach { key ->
            when (val value = extras.get(key)) {
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        println("broadcast $target $extras")
        app.sendBroadcast(intent)
    }

    /** Prints the host-to-Dart messages as Dart receives them, and answers each with success. */
    private fun listenAsDart(messenger: BinaryMessenger) {
        val consentChanged = "dev.flutter.pigeon.trust_arc_flutter.OnConsentChangedCallback.onConsentChanged"
        messenger.setMessageHandler(consentChanged) { _, reply ->
            println("dart $consentChanged")
            reply.reply(unnamed.ConsentChangedApi.codec.encodeMessage(listOf<Any?>()))
        }
        messenger.setMessageHandler(SamsungApp.CHANNEL_NAME) { message, _ ->
            val codec = ExposedCodec()
            println("dart ${SamsungApp.CHANNEL_NAME} ${codec.read(message!!)}(${codec.read(message)})")
        }
        listOf("PerfectLibLogger.log", "EventChannelApi.sendEvent", "DownloadCallback.onStart", "DownloadCallback.onProgress",
            "DownloadCallback.onSuccess", "DownloadCallback.onFailure").map { "dev.flutter.pigeon.perfect_lib.$it" }.forEach { name ->
            messenger.setMessageHandler(name) { message, reply ->
                println("dart $name ${message?.let { unnamed.VtoHostApi.codec.decodeMessage(it) }}")
                reply.reply(unnamed.VtoHostApi.codec.encodeMessage(listOf<Any?>()))
            }
        }
    }

    private class ExposedCodec : StandardMessageCodec() {
        fun read(buffer: ByteBuffer): Any? = readValue(buffer.order(ByteOrder.LITTLE_ENDIAN))
    }

    private fun codecOf(channel: String): MessageCodec<Any?> {
        val codecs = mapOf<String, () -> MessageCodec<Any?>>(
            "dev.flutter.pigeon.smp_flutter.SmpFlutterApi." to { unnamed.SmpFlutterApi.codec },
            "dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi." to { unnamed.TrustArcFlutterApi.codec },
            "dev.flutter.pigeon.platform_bridge.PlatformBridge." to { unnamed.PlatformBridgeApi.codec },
            "dev.flutter.pigeon.adobe_sdk.AdobeSdkFlutterApi." to { unnamed.AdobeSdkFlutterApi.codec },
            "dev.flutter.pigeon.perfect_lib." to { unnamed.VtoHostApi.codec },
        )
        @Suppress("UNCHECKED_CAST")
        return codecs.entries.firstOrNull { channel.startsWith(it.key) }?.value?.invoke()
            ?: StandardMessageCodec() as MessageCodec<Any?>
    }

    private fun toValue(json: Any?): Any? = when (json) {
        JSONObject.NULL, null -> null
        is JSONArray -> (0 until json.length()).map { toValue(json.get(it)) }
        is JSONObject -> json.keys().asSequence().associateWith { toValue(json.get(it)) }
        is Int, is Long -> (json as Number).toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
        // "enum:<class>.<NAME>" stands for an enum constant, which a codec writes with its own tag
        is String -> if (json.startsWith("enum:")) json.removePrefix("enum:").let { n ->
            Class.forName(n.substringBeforeLast('.')).enumConstants.first { (it as Enum<*>).name == n.substringAfterLast('.') } } else json
        else -> json
    }

    /** Runs the main looper until background work has had a moment to post its results. */
    private fun settle() {
        com.samsung.android.sdk.smp.SmpSystem.settle(RuntimeEnvironment.getApplication())
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(TimeUnit.MILLISECONDS.toMillis(25))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the app has shown a user: notifications posted and activities started. */
    private class Shown(private val app: Context) {
        private val seen = mutableSetOf<Int>()

        fun report() {
            val manager = app.getSystemService(NotificationManager::class.java)
            shadowOf(manager).activeNotifications.filter { seen.add(it.id) }.forEach {
                val extras = it.notification.extras
                println("notification ${it.id}: ${extras.getCharSequence("android.title")} / ${extras.getCharSequence("android.text")}")
            }
            val shadow = shadowOf(RuntimeEnvironment.getApplication())
            generateSequence { shadow.nextStartedActivity }.forEach { println("activity started: ${it.component?.className ?: it}") }
        }
    }
}
