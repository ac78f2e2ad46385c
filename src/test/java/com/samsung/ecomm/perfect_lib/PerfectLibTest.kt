package com.samsung.ecomm.perfect_lib

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.samsung.ecomm.global.shop_app.SamsungApp
import com.samsung.ecomm.perfect_lib.ui.WatchVTOActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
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
import unnamed.VTOCase
import unnamed.VTOColor
import unnamed.VTOProduct
import unnamed.VTORing
import unnamed.VTOWatch
import com.renvivel.perfectlib.RingPosition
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
        {"guid": "w40", "longName": "Watch 40mm", "skus": [{"guid": "w40", "name": "40"}]},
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
        assertEquals(listOf(listOf(VTOProduct("w44", "Watch 44mm", 44.0), VTOProduct("w40", "Watch 40mm", 40.0))), call("getWatches"))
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

    private fun openVto(guid: String, isRtl: Boolean): WatchVTOActivity {
        assertEquals(listOf(null), call("openVTO", guid, isRtl))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WatchVTOActivity::class.java.name, started.component?.className)
        return Robolectric.buildActivity(WatchVTOActivity::class.java, started).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** The tappable nodes of the screen's row of choices (a ComposeView), in layout order. */
    private fun clickables(screen: WatchVTOActivity): List<SemanticsNode> {
        val row = (screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(2)
        val root = ((row as android.view.ViewGroup).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        return generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }.toList()
    }

    private fun tap(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun watchScreenOpensOnTheGivenProductAndAppliesTheChosenOptions() {
        download(MessageKind.WATCH)
        call("init", "en_US", "US", false)
        call("getWatches")
        val watch = VTOWatch("Watch", null, listOf("w44", "w40", "w99"))
        val case40 = VTOCase("Watch", "40", listOf("w40"))
        val case42 = VTOCase("Watch", "42", listOf("w99"))
        assertEquals(listOf(null), call("setWatchData", listOf(watch), listOf(VTOCase("Watch", "44", listOf("w44")), case40, case42),
            listOf(VTOColor(listOf("w44"), "Watch", "44", null, "#000000", "Black"), VTOColor(listOf("w40"), "Watch", "40", null, "#ffffff", "White"),
                VTOColor(listOf("w99"), "Watch", "42", null, "#ff0000", "Red")), listOf<Any>()))
        call("setUITexts", mapOf("show_your_wrist" to "Zeig dein Handgelenk"))
        call("setUIColorsLight", mapOf("primary_color" to "#112233"))
        val screen = openVto("w44", true)
        val vm = screen.watchVtoViewModel
        assertEquals(watch, vm.selectedWatchFlow.value)
        assertEquals("w44", vm.getAppliedGuid())
        assertEquals("Zeig dein Handgelenk", vm.showWristLabel.value)
        tap(clickables(screen).single())
        assertEquals("EventChannelApi.sendEvent" to listOf("watch_clicked", mapOf("name" to "Watch", "guid" to "w44")), toDart.last())
        vm.selectCase(screen, case40)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("w40", vm.getAppliedGuid())
        assertFalse(toDart.any { (it.second as? List<*>)?.get(0) == AssuranceLevel.ERROR })
        vm.selectCase(screen, case42)
        shadowOf(Looper.getMainLooper()).idle()
        val errors = toDart.mapNotNull { (it.second as? List<*>)?.takeIf { m -> m[0] == AssuranceLevel.ERROR }?.get(1) }
        assertTrue(errors.toString(), errors.single().toString().startsWith("Failed to apply effect with GUID: w99, "))
    }

    @Test
    fun ringScreenAppliesTheRingAndFingerAndRevertsAFailedChoice() {
        download(MessageKind.RING)
        call("init", "en_US", "US", false)
        call("getRings")
        val red = VTORing("r1", "#ff0000", "Red")
        call("setRingData", listOf(red, VTORing("r2", "#00ff00", "Green")))
        val screen = openVto("r1", true)
        val vm = screen.galreTiaViewModel
        assertEquals(red, vm.uiState.value.selectedRing)
        // a tap on the second colour of the row: the event reaches Dart, the ring the SDK lacks is not kept
        val circles = clickables(screen)
        assertEquals(2, circles.size)
        assertTrue("right to left", circles[0].boundsInRoot.left > circles[1].boundsInRoot.left)
        tap(circles[1])
        assertEquals("EventChannelApi.sendEvent" to listOf("ring_clicked", mapOf("name" to "Green", "guid" to "r2")), toDart.last())
        assertEquals(red, vm.uiState.value.selectedRing)
        vm.setFingerPosition(RingPosition.RING_FINGER)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RingPosition.RING_FINGER, vm.uiState.value.ringPosition)
    }

    @Test
    fun darkColoursNeedNightModeAndDarkSupport() {
        call("setUIColorsLight", mapOf("primary_color" to "#ffffff"))
        call("setUIColorsDark", mapOf("primary_color" to "#000000"))
        RuntimeEnvironment.setQualifiers("+night")
        call("preInit", MessageKind.WATCH, url("model_v2.zip"), false)
        call("openVTO", null, false)
        assertEquals("#ffffff", PerfectLib.getUiColorsMap()["primary_color"])
        call("preInit", MessageKind.WATCH, url("model_v2.zip"), true)
        call("openVTO", null, false)
        assertEquals("#000000", PerfectLib.getUiColorsMap()["primary_color"])
        RuntimeEnvironment.setQualifiers("+notnight")
        call("openVTO", null, false)
        assertEquals("#ffffff", PerfectLib.getUiColorsMap()["primary_color"])
    }
}
