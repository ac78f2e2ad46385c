/*
 * Before each test, writes a country answer, a page under shop/public and the shop's config.json
 * into a temporary folder, then starts ConsentServer on it; stop shuts the server after the test.
 * Tests may rewrite these files while the server runs, as serveCountry does. call sends Pigeon
 * messages on the app's messenger, and waitFor and settle drive the main looper so posted
 * callbacks run on the test thread.
 */
package consent

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.samsung.ecomm.global.shop_app.SamsungApp
import consent.server.ConsentServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.TrustArcFlutterApi
import java.io.File

/** The app with the stand-in consent server on 127.0.0.1 serving domain "shop"; Dart calls go through the app's messenger. */
abstract class ConsentTestBase {
    /**
     * The rule sits on the getter because JUnit needs a public member; the folder exists before
     * serve runs and is deleted after stop.
     */
    @get:Rule
    val data = TemporaryFolder()
    lateinit var server: ConsentServer
    val app get() = RuntimeEnvironment.getApplication() as SamsungApp
    val prefs get() = core.ConsentPreferences(app).getSharedPreferences()

    @Before
    fun serve() {
        // The shared view model factory keeps the first test's Application; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // DE is the default, since the config maps "de" to expressed and every other country,
        // through "*", to implied.
        serveCountry("DE")
        File(data.root, "shop/public").mkdirs()
        File(data.root, "shop/public/index.html").writeText("<html>consent</html>")
        File(data.root, "shop/config.json").writeText(
            """{"defaultCategory": "required", "behavior": {"de": "expressed", "*": "implied"},
               "gcmDefaults": {"ad_storage": "denied"}, "advertiserConsentConfig": {"google": true}}"""
        )
        // Started last, so every file already exists when the first request arrives.
        server = ConsentServer(data.root).start()
    }

    @After
    fun stop() = server.stop()

    fun serveCountry(country: String) =
        File(data.root, "countries.json").writeText("""{"*": {"country": "$country", "state": "BE", "gdprApplies": true}}""")

    fun call(method: String, vararg args: Any?): Any? {
        val codec = TrustArcFlutterApi.codec
        // Stays "no reply" unless the reply callback runs before send returns; a later reply is
        // dropped.
        var answer: Any? = "no reply"
        app.messenger.send("dev.flutter.pigeon.trust_arc_flutter.TrustArcFlutterApi.$method", codec.encodeMessage(args.toList())) {
            answer = it?.let(codec::decodeMessage)
        }
        return answer
    }

    fun waitFor(condition: () -> Boolean) {
        // Up to 250 rounds of idling the main looper, checking, then sleeping 20 ms (about five
        // seconds) before the test fails.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Lets background requests finish and their callbacks run. */
    fun settle() = repeat(15) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
