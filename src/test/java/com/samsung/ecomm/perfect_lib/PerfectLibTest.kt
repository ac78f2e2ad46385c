package com.samsung.ecomm.perfect_lib

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.samsung.ecomm.global.shop_app.SamsungApp
import com.samsung.ecomm.perfect_lib.ui.WatchVTOActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AssuranceLevel
import unnamed.MessageKind
import unnamed.VTOProduct
import unnamed.VtoHostApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The try-on plugin as Dart drives it through the app's messenger. */
@RunWith(RobolectricTestRunner::class)
class PerfectLibTest {
    private val app get() = RuntimeEnvironment.getApplication() as SamsungApp
    private val codec = VtoHostApi.codec
    private val toDart = Collections.synchronizedList(mutableListOf<Pair<String, Any?>>())
    private val downloadEnded = CountDownLatch(1)
    private lateinit var server: HttpServer
    private val catalogue = """{"WATCH": [{"guid": "w44", "longName": "Watch 44mm", "skus": [{"guid": "w44", "name": "44"}]},
        {"guid": "wx", "longName": "Strap", "skus": [{"guid": "wx", "name": "strap"}]}],
        "RING": [{"guid": "r1", "longName": "Ring", "skus": [{"guid": "r1s", "name": "9"}]}, {"guid": "r0", "skus": []}]}"""

    @Before
    fun setUp() {
        // The plugin's settings live in its companion, as in the app process: each test starts without them
        listOf("device", "supportFilesDownloadUrl").forEach { name ->
            PerfectLib::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val prefix = "dev.flutter.pigeon.perfect_lib."
        listOf("PerfectLibLogger.log", "EventChannelApi.sendEvent", "DownloadCallback.onStart", "DownloadCallback.onProgress",
            "DownloadCallback.onSuccess", "DownloadCallback.onFailure").forEach { channel ->
            app.messenger.setMessageHandler(prefix + channel) { message, reply ->
                toDart += channel to message?.let { codec.decodeMessage(it) }
                if (channel == "DownloadCallback.onSuccess" || channel == "DownloadCallback.onFailure") downloadEnded.countDown()
                reply.reply(codec.encodeMessage(listOf<Any?>()))
            }
        }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/files/model_v2.zip") { exchange ->
                val zip = ByteArrayOutputStream().also { bytes ->
                    ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("skus.json")); it.write(catalogue.toByteArray()) }
                }.toByteArray()
                exchange.sendResponseHeaders(200, zip.size.toLong())
                exchange.responseBody.use { it.write(zip) }
            }
            start()
        }
    }

    @After
    fun tearDown() = server.stop(0)

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/files/$name"

    private fun call(method: String, vararg args: Any?): Any? {
        var answer: Any? = "no reply"
        app.messenger.send("dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.$method", codec.encodeMessage(args.toList())) {
            answer = it?.let(codec::decodeMessage)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    private fun supportDir(device: String = "SupportFiles") = File(app.filesDir, "WatchVto/$device")

    private fun download(device: MessageKind, name: String = "model_v2.zip") {
        assertEquals(listOf(null), call("preInit", device, url(name), true))
        assertEquals(listOf(null), call("downloadSupportFiles"))
        assertTrue(downloadEnded.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun initNeedsPreInitThenStartsTheSdkWithTheSupportFiles() {
        val refused = call("init", "en_US", "US", true) as List<*>
        assertEquals("preInit should be called prior before calling any sdk functions", (refused[1] as String).substringAfterLast(": "))
        download(MessageKind.WATCH)
        assertEquals(listOf(null), call("init", "en_US", "US", true))
        assertTrue(toDart.any { it.first == "PerfectLibLogger.log" && (it.second as List<*>)[1].toString().startsWith("SdkUtility [onInitialized]") })
        assertEquals("Failed to set country code XX ", ((call("init", "en_US", "XX", false) as List<*>)[1] as String).substringAfterLast(": "))
    }

    @Test
    fun downloadFetchesAndUnpacksTheSupportFilesAndReportsToDart() {
        File(supportDir(), "model_v1").mkdirs()
        assertEquals(listOf(null), call("preInit", MessageKind.WATCH, url("model_v2.zip"), false))
        assertEquals(listOf(true), call("isSupportFilesSyncRequired"))
        download(MessageKind.WATCH)
        val steps = toDart.map { it.first }.filter { it.startsWith("DownloadCallback") }
        assertEquals(listOf("DownloadCallback.onStart", "DownloadCallback.onProgress", "DownloadCallback.onSuccess"), steps.distinct())
        assertEquals(listOf(1.0), toDart.last { it.first == "DownloadCallback.onProgress" }.second)
        assertEquals(listOf("model_v2"), supportDir().list()!!.toList())
        assertTrue(File(supportDir(), "model_v2/skus.json").isFile)
        assertEquals(listOf(false), call("isSupportFilesSyncRequired"))
    }

    @Test
    fun failedDownloadIsReportedAndLeavesNoFolder() {
        download(MessageKind.RING, "missing.zip")
        val failure = toDart.single { it.first == "DownloadCallback.onFailure" }.second as List<*>
        assertEquals("Failed to download file", failure[0])
        assertTrue(failure[1].toString().contains("HTTP 404"))
        assertFalse(File(supportDir("RingSupportFiles"), "missing").exists())
    }

    @Test
    fun productListsAreMappedFromTheSyncedCatalogue() {
        download(MessageKind.WATCH)
        assertEquals(listOf(null), call("init", "en_US", "US", false))
        assertEquals(listOf(listOf(VTOProduct("w44", "Watch 44mm", 44.0))), call("getWatches"))
        assertEquals(listOf(listOf(VTOProduct("r1", "Ring", 0.0))), call("getRings"))
    }

    @Test
    fun logAndEventBroadcastsReachDart() {
        app.sendBroadcast(Intent("com.perfect_lib.MESSAGE_PIPE").setPackage(app.packageName)
            .putExtra("MESSAGE_TYPE", "LOG_MESSAGE").putExtra("LOG_LEVEL", "INFO").putExtra("LOG_CONTENT", "hello"))
        app.sendBroadcast(Intent("com.perfect_lib.MESSAGE_PIPE").setPackage(app.packageName).putExtra("MESSAGE_TYPE", "EVENT_MESSAGE")
            .putExtra("EVENT_NAME", "ring_clicked").putExtra("EVENT_CONTENT", Bundle().apply { putString("guid", "r1"); putInt("n", 1) }))
        app.sendBroadcast(Intent("com.perfect_lib.MESSAGE_PIPE").setPackage(app.packageName).putExtra("LOG_CONTENT", "untyped"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("PerfectLibLogger.log" to listOf(AssuranceLevel.INFO, "hello"),
            "EventChannelApi.sendEvent" to listOf("ring_clicked", mapOf("guid" to "r1"))), toDart.toList())
    }
}
