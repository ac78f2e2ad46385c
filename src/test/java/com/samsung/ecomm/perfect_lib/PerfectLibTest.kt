/*
 * Drives the try-on plugin as Dart would: pigeon calls go out through the application's messenger,
 * and handlers on the plugin's callback channels record everything sent back. Before each test the
 * plugin's static settings are cleared and a local HTTP server is started, which serves a zip
 * holding a skus.json catalogue. Helpers download and unpack that zip, open the try-on activity
 * from the intent the plugin starts, and read its Compose row through semantics nodes to tap
 * choices and see which are marked. The tests cover init order, downloading, product mapping,
 * broadcast forwarding, the watch and ring screens and the dark colour set.
 */
package com.samsung.ecomm.perfect_lib

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.samsung.ecomm.global.shop_app.SamsungApp
import com.samsung.ecomm.perfect_lib.ui.WatchVTOActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import unnamed.AssuranceLevel
import unnamed.MessageKind
import unnamed.VTOBand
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
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The try-on plugin as Dart drives it through the app's messenger. */
@RunWith(RobolectricTestRunner::class)
class PerfectLibTest {
    private val app get() = RuntimeEnvironment.getApplication() as SamsungApp
    /**
     * One codec both encodes the outgoing calls and decodes the callbacks, including the custom
     * enums and VTO types.
     */
    private val codec = VtoHostApi.codec
    /**
     * Synchronized because download callbacks can be recorded while the test thread waits on
     * downloadEnded.
     */
    private val toDart = Collections.synchronizedList(mutableListOf<Pair<String, Any?>>())
    /**
     * Counted down by the onSuccess or onFailure handler. A latch opens only once, so a second
     * download needs a new one.
     */
    private var downloadEnded = CountDownLatch(1)
    private lateinit var server: HttpServer
    /**
     * The plugin parses this catalogue after unpacking, and the expected product lists show the
     * mapping. w44 and w40 become watches sized 44.0 and 40.0 from their sku names, and the strap
     * wx is left out. r1 and r2 become rings sized 0.0, while r0, which has no skus, is left out.
     */
    private val catalogue = """{"WATCH": [{"guid": "w44", "longName": "Watch 44mm", "skus": [{"guid": "w44", "name": "44"}]},
        {"guid": "w40", "longName": "Watch 40mm", "skus": [{"guid": "w40", "name": "40"}]},
        {"guid": "wx", "longName": "Strap", "skus": [{"guid": "wx", "name": "strap"}]}],
        "RING": [{"guid": "r1", "longName": "Ring", "skus": [{"guid": "r1s", "name": "9"}]}, {"guid": "r2", "longName": "Ring", "skus": [{"guid": "r2s", "name": "9"}]},
        {"guid": "r0", "skus": []}]}"""

    @Before
    fun setUp() {
        // Animations off, as in a device's developer options: a spinning progress indicator would keep idle() from its end
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // The plugin's settings live in its companion, as in the app process: each test starts without them
        listOf("device", "supportFilesDownloadUrl").forEach { name ->
            PerfectLib::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val prefix = "dev.flutter.pigeon.perfect_lib."
        // These are the channels the plugin calls back on; each call is recorded as the channel
        // suffix together with its decoded arguments.
        listOf("PerfectLibLogger.log", "EventChannelApi.sendEvent", "DownloadCallback.onStart", "DownloadCallback.onProgress",
            "DownloadCallback.onSuccess", "DownloadCallback.onFailure").forEach { channel ->
            app.messenger.setMessageHandler(prefix + channel) { message, reply ->
                toDart += channel to message?.let { codec.decodeMessage(it) }
                if (channel == "DownloadCallback.onSuccess" || channel == "DownloadCallback.onFailure") downloadEnded.countDown()
                // An empty list is a successful void reply, so the plugin's callback completes.
                reply.reply(codec.encodeMessage(listOf<Any?>()))
            }
        }
        // Port 0 lets the system choose a free port; url() reads the chosen port back from the
        // server address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Only this path is served; any other name, such as missing.zip, gets the server's
            // 404.
            createContext("/files/model_v2.zip") { exchange ->
                val zip = ByteArrayOutputStream().also { bytes ->
                    ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("skus.json")); it.write(catalogue.toByteArray()) }
                }.toByteArray()
                // The body length is known in advance, so it is sent as the content length.
                exchange.sendResponseHeaders(200, zip.size.toLong())
                exchange.responseBody.use { it.write(zip) }
            }
            start()
        }
    }

    /**
     * stop(0) closes the server without waiting for open exchanges.
     */
    @After
    fun tearDown() = server.stop(0)

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/files/$name"

    /**
     * Idles the main looper after sending, so replies posted there arrive before answer is read;
     * "no reply" remains if none came.
     */
    private fun call(method: String, vararg args: Any?): Any? {
        var answer: Any? = "no reply"
        app.messenger.send("dev.flutter.pigeon.perfect_lib.PerfectLibPlugin.$method", codec.encodeMessage(args.toList())) {
            answer = it?.let(codec::decodeMessage)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    /**
     * The support-files folder of a device kind; the ring kind uses RingSupportFiles.
     */
    private fun supportDir(device: String = "SupportFiles") = File(app.filesDir, "WatchVto/$device")

    /**
     * preInit takes the device kind, the zip URL and the dark-colours flag. downloadSupportFiles
     * replies at once and the result comes through the DownloadCallback channels, so the latch
     * waits up to 10 seconds before the main looper is idled.
     */
    private fun download(device: MessageKind, name: String = "model_v2.zip") {
        assertEquals(listOf(null), call("preInit", device, url(name), true))
        assertEquals(listOf(null), call("downloadSupportFiles"))
        assertTrue(downloadEnded.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun initNeedsPreInitThenStartsTheSdkWithTheSupportFiles() {
        val refused = call("init", "en_US", "US", true) as List<*>
        // A reply longer than one element is an error whose second element is the message; only
        // the text after its last ": " is compared.
        assertEquals("preInit should be called prior before calling any sdk functions", (refused[1] as String).substringAfterLast(": "))
        download(MessageKind.WATCH)
        assertEquals(listOf(null), call("init", "en_US", "US", true))
        // The logger channel's arguments are a level and a text; a successful init logs the SDK's
        // onInitialized.
        assertTrue(toDart.any { it.first == "PerfectLibLogger.log" && (it.second as List<*>)[1].toString().startsWith("SdkUtility [onInitialized]") })
        // An unknown country code XX makes init fail with an error reply.
        assertEquals("Failed to set country code XX ", ((call("init", "en_US", "XX", false) as List<*>)[1] as String).substringAfterLast(": "))
    }

    @Test
    fun downloadFetchesAndUnpacksTheSupportFilesAndReportsToDart() {
        // A stale model_v1 folder makes a sync required before the download, and the folder is
        // gone after it.
        File(supportDir(), "model_v1").mkdirs()
        assertEquals(listOf(null), call("preInit", MessageKind.WATCH, url("model_v2.zip"), false))
        assertEquals(listOf(true), call("isSupportFilesSyncRequired"))
        download(MessageKind.WATCH)
        val steps = toDart.map { it.first }.filter { it.startsWith("DownloadCallback") }
        assertEquals(listOf("DownloadCallback.onStart", "DownloadCallback.onProgress", "DownloadCallback.onSuccess"), steps.distinct())
        // The last progress report carries 1.0, meaning the download has finished.
        assertEquals(listOf(1.0), toDart.last { it.first == "DownloadCallback.onProgress" }.second)
        // The only folder left is the one named after the zip without its extension.
        assertEquals(listOf("model_v2"), supportDir().list()!!.toList())
        assertTrue(File(supportDir(), "model_v2/skus.json").isFile)
        assertEquals(listOf(false), call("isSupportFilesSyncRequired"))
        // the same files downloaded again stay
        downloadEnded = CountDownLatch(1)
        // The latch was replaced just before this call because the first one had already opened
        // and could not be awaited again.
        download(MessageKind.WATCH)
        assertTrue(File(supportDir(), "model_v2/skus.json").isFile)
    }

    @Test
    fun failedDownloadIsReportedAndLeavesNoFolder() {
        download(MessageKind.RING, "missing.zip")
        val failure = toDart.single { it.first == "DownloadCallback.onFailure" }.second as List<*>
        assertEquals("Failed to download file", failure[0])
        // The failure's arguments are a message and a detail that names the HTTP status.
        assertTrue(failure[1].toString().contains("HTTP 404"))
        // No folder named after the missing zip is left in the ring support folder.
        assertFalse(File(supportDir("RingSupportFiles"), "missing").exists())
    }

    @Test
    fun productListsAreMappedFromTheSyncedCatalogue() {
        download(MessageKind.WATCH)
        // The lists are read after init, from the catalogue that download() unpacked.
        assertEquals(listOf(null), call("init", "en_US", "US", false))
        assertEquals(listOf(listOf(VTOProduct("w44", "Watch 44mm", 44.0), VTOProduct("w40", "Watch 40mm", 40.0))), call("getWatches"))
        assertEquals(listOf(listOf(VTOProduct("r1", "Ring", 0.0), VTOProduct("r2", "Ring", 0.0))), call("getRings"))
    }

    @Test
    fun logAndEventBroadcastsReachDart() {
        // Three broadcasts go out on the message pipe: a log, an event, and one without
        // MESSAGE_TYPE, which is expected to reach Dart as nothing.
        app.sendBroadcast(Intent("com.perfect_lib.MESSAGE_PIPE").setPackage(app.packageName)
            .putExtra("MESSAGE_TYPE", "LOG_MESSAGE").putExtra("LOG_LEVEL", "INFO").putExtra("LOG_CONTENT", "hello"))
        app.sendBroadcast(Intent("com.perfect_lib.MESSAGE_PIPE").setPackage(app.packageName).putExtra("MESSAGE_TYPE", "EVENT_MESSAGE")
            .putExtra("EVENT_NAME", "ring_clicked").putExtra("EVENT_CONTENT", Bundle().apply { putString("guid", "r1"); putInt("n", 1) }))
        app.sendBroadcast(Intent("com.perfect_lib.MESSAGE_PIPE").setPackage(app.packageName).putExtra("LOG_CONTENT", "untyped"))
        shadowOf(Looper.getMainLooper()).idle()
        // The event's int entry n is absent from the map Dart receives; only the string guid
        // arrives.
        assertEquals(listOf("PerfectLibLogger.log" to listOf(AssuranceLevel.INFO, "hello"),
            "EventChannelApi.sendEvent" to listOf("ring_clicked", mapOf("guid" to "r1"))), toDart.toList())
    }

    /**
     * openVTO starts WatchVTOActivity, but Robolectric only records the intent, so the test builds
     * the activity from that intent and sets it up.
     */
    private fun openVto(guid: String, isRtl: Boolean): ActivityController<WatchVTOActivity> {
        assertEquals(listOf(null), call("openVTO", guid, isRtl))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WatchVTOActivity::class.java.name, started.component?.className)
        return Robolectric.buildActivity(WatchVTOActivity::class.java, started).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** The nodes of the screen's row of choices (a ComposeView), merged as a tap finds them, in layout order. */
    private fun nodes(screen: ActivityController<WatchVTOActivity>): List<SemanticsNode> {
        // The content view's first child holds the screen layout, and that layout's third child is
        // the row of choices.
        val row = (screen.get().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(2)
        fun flat(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::flat)
        // Robolectric draws no frame, so the layout that drawing brings is run here
        val root = (row as android.view.ViewGroup).getChildAt(0).apply { draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))) }
        // The tree is flattened depth first, parent before children, so the nodes come out in
        // layout order.
        return flat((root as RootForTest).semanticsOwner.rootSemanticsNode)
    }

    private fun clickables(screen: ActivityController<WatchVTOActivity>) = nodes(screen).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

    private val SemanticsNode.text get() = config.getOrNull(SemanticsProperties.Text)?.joinToString()

    /** The choices as a user sees them: each one's text ("o" for a colour), a marked one followed by "*". */
    private fun choices(screen: ActivityController<WatchVTOActivity>) =
        clickables(screen).joinToString(" ") { (it.text ?: "o") + if (it.config.getOrNull(SemanticsProperties.Selected) == true) "*" else "" }

    /**
     * A node carrying progress-bar range info means a progress indicator is on screen.
     */
    private fun progressShown(screen: ActivityController<WatchVTOActivity>) = nodes(screen).any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null }

    /** Taps the choice with the given text, or the nth colour. */
    private fun tap(screen: ActivityController<WatchVTOActivity>, text: String?, nth: Int = 0) {
        // Picks the nth node whose text equals text; a null text matches the colour circles, which
        // carry none.
        clickables(screen).filter { it.text == text }[nth].config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A second openVTO while the screen is up: the screen takes the intent that PerfectLib starts. */
    private fun openAgain(screen: ActivityController<WatchVTOActivity>, guid: String) {
        assertEquals(listOf(null), call("openVTO", guid, true))
        // The plugin starts a new intent, and passing it to newIntent is how the open screen
        // receives it.
        screen.newIntent(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects the texts logged at ERROR level, taken from any recorded callback whose first
     * argument is that level.
     */
    private fun errors() = toDart.mapNotNull { (it.second as? List<*>)?.takeIf { m -> m[0] == AssuranceLevel.ERROR }?.get(1) }

    @Test
    fun watchScreenOffersDeviceCaseAndBandAndKeepsTheChoiceWhenOpenedAgainOrRotated() {
        download(MessageKind.WATCH)
        call("init", "en_US", "US", false)
        call("getWatches")
        // w99 is listed for the watch but is absent from the catalogue, so applying it is expected
        // to fail.
        val watch = VTOWatch("Watch", null, listOf("w44", "w40", "w99"))
        val case40 = VTOCase("Watch", "40", listOf("w40"))
        // Every colour uses the same grey hex; they differ in name, in guids and in whether they
        // belong to a case or to a band.
        fun colour(name: String, guids: List<String>, case: String?, band: String?) = VTOColor(guids, "Watch", case, band, "#808080", name)
        assertEquals(listOf(null), call("setWatchData", listOf(watch), listOf(VTOCase("Watch", "44", listOf("w44")), case40, VTOCase("Watch", "42", listOf("w99"))),
            listOf(colour("Black", listOf("w44"), "44", null), colour("White", listOf("w40"), "40", null), colour("Gold", listOf("w40"), "40", null),
                colour("Red", listOf("w99"), "42", null), colour("Blue", listOf("w44", "w40"), null, "Sport"), colour("Brown", listOf("w40"), null, "Leather"),
                colour("Tan", listOf("wx"), null, "Leather")),
            listOf(VTOBand("Sport", "Watch", "44", null, null, listOf("w44")), VTOBand("Sport", "Watch", "40", null, null, listOf("w40")),
                VTOBand("Leather", "Watch", "40", null, null, listOf("w40")))))
        // The tab labels come from this map, so the screen's tabs read Gerät, Gehäuse and Armband.
        call("setUITexts", mapOf("show_your_wrist" to "Zeig dein Handgelenk", "vto_device" to "Gerät", "vto_case" to "Gehäuse", "vto_band" to "Armband"))
        call("setUIColorsLight", mapOf("primary_color" to "#112233"))
        val screen = openVto("w44", true)
        val vm = screen.get().watchVtoViewModel
        assertEquals(watch, vm.selectedWatchFlow.value)
        assertEquals("w44", vm.getAppliedGuid())
        assertEquals("Zeig dein Handgelenk", vm.showWristLabel.value)
        // The tabs come first, then the device tab's one watch; Gerät is marked as the open tab.
        assertEquals("Gerät* Gehäuse Armband Watch", choices(screen))
        assertFalse(progressShown(screen))
        tap(screen, "Watch")
        assertEquals("EventChannelApi.sendEvent" to listOf("watch_clicked", mapOf("name" to "Watch", "guid" to "w44")), toDart.last())
        // the case tab: the sizes over the case's colours, the chosen ones marked
        tap(screen, "Gehäuse")
        assertEquals("Gerät Gehäuse* Armband 44* 40 42 o*", choices(screen))
        tap(screen, "40")
        // Choosing the 40 case applies w40 and switches to that case's colours, with White marked
        // and Gold after it.
        assertEquals("Gerät Gehäuse* Armband 44 40* 42 o* o", choices(screen))
        assertEquals("w40", vm.getAppliedGuid())
        // the indicator follows the apply, not busyFlow, which stays set while w40 differs from the opened w44
        assertTrue(vm.busyFlow.value && !progressShown(screen))
        // A null text at index 1 is the second colour circle, Gold.
        tap(screen, null, 1)
        assertEquals("Gerät Gehäuse* Armband 44 40* 42 o o*", choices(screen))
        // the band tab: the case's bands over the band's colours; a colour no product shares clears the effect
        tap(screen, "Armband")
        assertEquals("Gerät Gehäuse Armband* Sport* Leather o*", choices(screen))
        tap(screen, "Leather")
        // The second Leather colour is Tan, which is listed only for wx.
        tap(screen, null, 1)
        assertEquals("Gerät Gehäuse Armband* Sport Leather* o o*", choices(screen))
        assertEquals(null, vm.getAppliedGuid())
        assertEquals(listOf<Any?>(), errors())
        // opened again on w44: its band is chosen again, and new appliers take the next choice
        openAgain(screen, "w44")
        assertEquals("w44", vm.getAppliedGuid())
        // Case 44 offers only the Sport band, so Leather is gone and Sport is marked again.
        assertEquals("Gerät Gehäuse Armband* Sport* o*", choices(screen))
        tap(screen, "Gehäuse")
        tap(screen, "40")
        tap(screen, null, 1)
        assertEquals("Gerät Gehäuse* Armband 44 40* 42 o o*", choices(screen))
        assertEquals("w40", vm.getAppliedGuid())
        assertEquals(listOf<Any?>(), errors())
        // rotated: the re-created screen keeps the chosen case colour, and its taps reach the new applier
        RuntimeEnvironment.setQualifiers("+land")
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(vm, screen.get().watchVtoViewModel)
        assertEquals(listOf(case40, "Gold"), listOf(vm.selectedCaseFlow.value, vm.selectedCaseColorFlow.value?.name))
        assertEquals("w40", vm.getAppliedGuid())
        tap(screen, "Gehäuse")
        tap(screen, "44")
        assertEquals("w44", vm.getAppliedGuid())
        tap(screen, "42")
        // Case 42 maps to w99, which the catalogue lacks, so exactly one error is logged and no
        // progress indicator stays on screen.
        assertTrue(errors().toString(), errors().single().toString().startsWith("Failed to apply effect with GUID: w99, "))
        assertFalse(progressShown(screen))
    }

    @Test
    fun ringScreenShowsItsTextsAndFollowsTheChosenColourWhenOpenedAgainOrRotated() {
        download(MessageKind.RING)
        call("init", "en_US", "US", false)
        call("getRings")
        val red = VTORing("r1", "#ff0000", "Red")
        val green = VTORing("r2", "#00ff00", "Green")
        // Unlike r1 and r2, r3 is not in the catalogue.
        call("setRingData", listOf(red, green, VTORing("r3", "#0000ff", "Blue")))
        call("setUITexts", mapOf("vto_color" to "Farbe", "vto_disclaimer" to "Nur eine Vorschau"))
        val screen = openVto("r1", true)
        val vm = screen.get().galreTiaViewModel
        assertEquals(red, vm.uiState.value.selectedRing)
        // Only the two labels from setUITexts carry text; the colour circles have none.
        assertEquals(listOf("Farbe", "Nur eine Vorschau"), nodes(screen).mapNotNull { it.text })
        assertEquals("o* o o", choices(screen))
        val circles = clickables(screen)
        // With isRtl set to true, the first circle lies to the right of the second.
        assertTrue("right to left", circles[0].boundsInRoot.left > circles[1].boundsInRoot.left)
        // a tap on the second colour: the event reaches Dart and the mark follows; the ring the SDK lacks is not kept
        tap(screen, null, 1)
        assertEquals("EventChannelApi.sendEvent" to listOf("ring_clicked", mapOf("name" to "Green", "guid" to "r2")), toDart.last())
        assertEquals("o o* o", choices(screen))
        // The third circle is Blue (r3), and the selection stays on Green.
        tap(screen, null, 2)
        assertEquals(green, vm.uiState.value.selectedRing)
        assertEquals("o o* o", choices(screen))
        vm.setFingerPosition(RingPosition.RING_FINGER)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RingPosition.RING_FINGER, vm.uiState.value.ringPosition)
        // opened again: until the screen takes the new intent, a finger change waits on the reset appliers, with the progress shown
        assertEquals(listOf(null), call("openVTO", "r1", true))
        vm.setFingerPosition(RingPosition.MIDDLE_FINGER)
        // 1100 ms of looper time pass before the new intent is taken, and by then the progress
        // indicator is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(progressShown(screen))
        screen.newIntent(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        // Taking the intent for r1 selects Red again and clears the progress indicator.
        assertEquals(red, vm.uiState.value.selectedRing)
        assertFalse(progressShown(screen))
        vm.setFingerPosition(RingPosition.LITTLE_FINGER)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RingPosition.LITTLE_FINGER, vm.uiState.value.ringPosition)
        // rotated: the re-created screen keeps the chosen ring
        tap(screen, null, 1)
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(green, screen.get().galreTiaViewModel.uiState.value.selectedRing)
        assertEquals("o o* o", choices(screen))
    }

    @Test
    fun darkColoursNeedNightModeAndDarkSupport() {
        // Both colour sets are given before any preInit.
        call("setUIColorsLight", mapOf("primary_color" to "#ffffff"))
        call("setUIColorsDark", mapOf("primary_color" to "#000000"))
        RuntimeEnvironment.setQualifiers("+night")
        // With the dark flag false, the light colours apply even in night mode.
        call("preInit", MessageKind.WATCH, url("model_v2.zip"), false)
        call("openVTO", null, false)
        assertEquals("#ffffff", PerfectLib.getUiColorsMap()["primary_color"])
        // With the flag true and night mode on, the dark colours apply.
        call("preInit", MessageKind.WATCH, url("model_v2.zip"), true)
        call("openVTO", null, false)
        assertEquals("#000000", PerfectLib.getUiColorsMap()["primary_color"])
        // Out of night mode the light colours apply again, even though the flag is still set.
        RuntimeEnvironment.setQualifiers("+notnight")
        call("openVTO", null, false)
        assertEquals("#ffffff", PerfectLib.getUiColorsMap()["primary_color"])
    }
}
