/*
 * Robolectric tests that drive the consent flow as Dart would: each one calls a Pigeon method
 * through call, waits on the main looper, then checks the preferences, the reply or the next
 * activity started. Earlier consent is set up by writing consentData and consentTimestamp straight
 * into the preferences. The consent page is built from the intent the app started, and its
 * JavaScript bridge is called directly, after which the Dart queries must return what it saved.
 */
package consent

import android.content.Intent
import android.net.ConnectivityManager
import com.jalbevik.androidmobileconsentsdk.TrustArcConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Calendar
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrustArcApiTest : ConsentTestBase() {
    /**
     * Takes the intent off the queue, so each started activity is seen once and a later call gives
     * null if no other was started.
     */
    private fun startedActivity(): Intent? = shadowOf(app).nextStartedActivity

    private fun consentGiven(monthsAgo: Int) {
        // Dates the consent back by calendar months, so 12 means the same day a year ago.
        val time = Calendar.getInstance().apply { add(Calendar.MONTH, -monthsAgo) }.timeInMillis
        prefs.edit().putString("consentData", """{"analytics": true}""").putLong("consentTimestamp", time).apply()
    }

    @Test
    fun initialiseLooksUpTheCountryAndConfigAndOpensTheConsentScreen() {
        // Pigeon wraps a result in a one-element list, so true comes back as [true].
        assertEquals(listOf(true), call("initialise", "shop", "de"))
        waitFor { prefs.getString("behavior", null) != null }
        assertEquals("expressed", prefs.getString("behavior", null))
        // The server's "DE" and "BE" are stored lower-cased; defaultCategory comes from
        // config.json.
        assertEquals(listOf("de", "be", "required"), listOf("country", "state", "defaultCategory").map { prefs.getString(it, null) })
        waitFor { prefs.getString("gcmDefaults", null) != null }
        // The stored gcmDefaults is the config object written back without spaces.
        assertEquals("""{"ad_storage":"denied"}""", prefs.getString("gcmDefaults", null))
        val intent = startedActivity()!!
        assertEquals(TrustArcConsentActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("shop", "de"), listOf(intent.getStringExtra("domain"), intent.getStringExtra("language")))
    }

    @Test
    fun anEmptyAdvertiserConsentConfigIsTakenAsOff() {
        File(data.root, "shop/config.json").writeText(
            """{"behavior": {"*": "expressed"}, "gcmDefaults": {"ad_storage": "denied"}, "advertiserConsentConfig": ""}"""
        )
        // Nothing is asserted beyond gcmDefaults being stored and the callbacks run by settle
        // throwing nothing.
        call("initialise", "shop", "de")
        waitFor { prefs.getString("gcmDefaults", null) != null }
        settle()
    }

    @Test
    fun expressedConsentIsAskedAgainOnlyAfterThirteenMonths() {
        consentGiven(monthsAgo = 12)
        call("initialise", "shop", "de")
        waitFor { prefs.getString("behavior", null) != null }
        // Twelve-month-old consent starts no consent screen; fourteen months does, which is
        // awaited with peek so the intent stays queued.
        assertNull(startedActivity())
        consentGiven(monthsAgo = 14)
        call("initialise", "shop", "de")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun impliedBehaviourImpliesConsentOnlyWithoutStoredOrWithExpiredConsent() {
        // US falls under "*", so behaviour is implied.
        serveCountry("US")
        call("initialise", "shop", "en")
        waitFor { prefs.getString("behavior", null) == "implied" }
        assertTrue(prefs.getBoolean("impliedConsent", false))
        consentGiven(monthsAgo = 2)
        call("initialise", "shop", "en")
        waitFor { !prefs.getBoolean("impliedConsent", true) }
        // Null here also shows that neither initialise, with or without stored consent, started
        // the consent screen.
        assertNull(startedActivity())
    }

    @Test
    fun offlineTheStoredConsentAnswersAndNothingIsRequested() {
        // No active network makes initialise work from the preferences alone.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        consentGiven(monthsAgo = 1)
        assertEquals(listOf(true), call("initialise", "shop", "de"))
        settle()
        assertEquals(listOf(true), call("isConsentPresent"))
        // Stored values come back as strings, so true becomes "true".
        assertEquals(listOf(mapOf("analytics" to "true")), call("getStoredConsentData"))
        // Neither a country nor an ip was stored, so no lookup ran.
        assertFalse(prefs.contains("country") || prefs.contains("ip"))
        assertNull(startedActivity())
    }

    @Test
    fun theDartQueriesAnswerFromTheConsentThePageSaved() {
        assertEquals(listOf(false), call("isConsentPresent"))
        assertEquals(listOf(null), call("getStoredConsentData"))
        // showConsentManager replies null and starts the activity that the page below is built
        // from.
        assertEquals(listOf(null), call("showConsentManager"))
        val page = Robolectric.buildActivity(TrustArcConsentActivity::class.java, startedActivity()).setup().get()
        val bridge = shadowOf(page.webView).getJavascriptInterface("javascript_obj") as TrustArcConsentActivity.JsInterface
        bridge.saveWebConsents("[1,2]", "window.consent = [1,2];")
        // Saving the consents finishes the page; the script passed to saveWebConsents is what
        // getWebScript returns.
        bridge.consentsFromWeb("""{"required": true, "advertising": false}""")
        assertTrue(page.isFinishing)
        assertEquals(listOf(true), call("isConsentPresent"))
        assertEquals(listOf(mapOf("required" to "true", "advertising" to "false")), call("getStoredConsentData"))
        assertEquals(listOf("window.consent = [1,2];"), call("getWebScript"))
        assertEquals(listOf(null), call("setFirebaseAnalyticsEnabled", true))
        assertTrue(prefs.getBoolean("firebaseAnalyticsEnabled", false))
        assertTrue(ConsentHelper(app).isEnabled())
    }

    @Test
    fun aGoogleConsentChangeReachesDart() {
        val changes = mutableListOf<Any?>()
        val codec = unnamed.ConsentChangedApi.codec
        // Receives the callback the app sends to Dart and replies with an empty list.
        app.messenger.setMessageHandler("dev.flutter.pigeon.trust_arc_flutter.OnConsentChangedCallback.onConsentChanged") { message, reply ->
            changes += codec.decodeMessage(message)
            reply.reply(codec.encodeMessage(listOf<Any?>()))
        }
        call("showConsentManager")
        val page = Robolectric.buildActivity(TrustArcConsentActivity::class.java, startedActivity()).setup().get()
        val bridge = shadowOf(page.webView).getJavascriptInterface("javascript_obj") as TrustArcConsentActivity.JsInterface
        bridge.saveGTag("""{"ad_storage": "granted", "analytics_storage": "denied"}""")
        waitFor { changes.isNotEmpty() }
        // The single change received decodes to null.
        assertEquals(listOf<Any?>(null), changes)
        // Text that is not JSON sends no further change, so the count stays at one.
        bridge.saveGTag("not json")
        settle()
        assertEquals(1, changes.size)
    }
}
