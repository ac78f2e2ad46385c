/*
 * Robolectric tests that drive TrustArcConsentActivity's WebView client and JavaScript bridge
 * directly, then check what the activity loads, what it stores in prefs and what reaches the
 * consent server. openPage initialises consent through the base class's call, asks for the consent
 * manager and builds the activity from the intent that was started. bridge then fetches the object
 * the page would call into. Background work is awaited with waitFor on prefs or server.submitted
 * before anything is asserted.
 */
package com.jalbevik.androidmobileconsentsdk

import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import consent.ConsentManager
import consent.ConsentTestBase
import consent.SdkMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrustArcConsentActivityTest : ConsentTestBase() {
    /**
     * The URL the activity is expected to load for the downloaded page; tests compare
     * lastLoadedUrl and intercepted requests against it.
     */
    private val index = "https://appassets.androidplatform.net/public/index.html"

    private fun openPage(): TrustArcConsentActivity {
        call("initialise", "shop", "de")
        call("showConsentManager")
        // generateSequence drains the started-activity queue until nextStartedActivity returns
        // null, so last() is the newest intent; it throws if no activity was started.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.last()
        return Robolectric.buildActivity(TrustArcConsentActivity::class.java, intent).setup().get()
    }

    /**
     * The WebView's JavaScript interface registered under "javascript_obj", cast so tests can call
     * its methods as the page would.
     */
    private fun bridge(page: TrustArcConsentActivity) =
        shadowOf(page.webView).getJavascriptInterface("javascript_obj") as TrustArcConsentActivity.JsInterface

    @Test
    fun theConsentScreenLoadsTheDownloadedPageAndShowsItOnceTheConsentScriptRan() {
        val page = openPage()
        // The progress bar shows while the page has not yet been loaded and scripted.
        assertEquals(View.VISIBLE, page.progressBar.visibility)
        waitFor { shadowOf(page.webView).lastLoadedUrl == index }
        val client = shadowOf(page.webView).webViewClient
        // The page is served from the downloaded file through interception; !! fails the test if
        // the client returns no response.
        val served = client.shouldInterceptRequest(page.webView, index)!!
        assertEquals("<html>consent</html>", served.data.readBytes().decodeToString())
        client.onPageFinished(page.webView, index)
        // With no stored consent data, onPageFinished passes empty objects and an empty last
        // argument to loadConsentData.
        assertEquals("javascript: window.loadConsentData({},{},);", shadowOf(page.webView).lastEvaluatedJavascript)
        // Only the script's callback swaps the progress bar for the WebView.
        shadowOf(page.webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(page.progressBar.visibility, page.webView.visibility))
        // Back is handed to the page's own navigation instead of closing the activity.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("javascript: window.goBack()", shadowOf(page.webView).lastEvaluatedJavascript)
        // External links are not loaded in the WebView but opened with an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/privacy"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        // a link that no app on the device opens is dropped
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "mailto:privacy@example.com"))
    }

    @Test
    fun aReportFromThePageIsSubmittedToTheConsentServer() {
        val page = openPage()
        // Waits until initialisation has stored the country, so the report carries it.
        waitFor { prefs.getString("country", null) != null }
        bridge(page).saveReports("[1,2]", "")
        waitFor { server.submitted.isNotEmpty() }
        val report = server.submitted.single()
        // The opted-in ids arrive as a JSON array and are read back as strings, so "[1,2]" becomes
        // "1" and "2".
        assertEquals(listOf("1", "2"), (0 until report.getJSONArray("optedIn").length()).map { report.getJSONArray("optedIn").getString(it) })
        assertEquals(listOf("de", app.packageName), listOf(report.getString("country"), report.getString("appId")))
        // The ip sent is the one initialisation stored in prefs.
        assertEquals(prefs.getString("ip", null), report.getString("ip"))
    }

    @Test
    fun inTcfModeTheTcDataIsStoredAndHandedToThePageAndTheScript() {
        val manager = ConsentManager(app, SdkMode.IabTCFv_2_2, null)
        manager.openConsentDialog("shop", "de")
        val page = Robolectric.buildActivity(TrustArcConsentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        bridge(page).saveTCData(false, """{"tcString": "IGNORED"}""")
        bridge(page).saveTCData(true, """{"tcString": "CPXX", "gdprApplies": true, "purpose": {"consents": "101"}}""")
        // tcString and purpose.consents land in the IABTCF keys; gdprApplies true is stored as the
        // int 1.
        assertEquals(listOf("CPXX", "101"), listOf("IABTCF_TCString", "IABTCF_PurposeConsents").map { prefs.getString(it, null) })
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", 0))
        bridge(page).saveWebConsents("[1]", "run();")
        // buildScript puts a euconsent-v2 cookie carrying the stored TC string before the saved
        // script.
        assertEquals("document.cookie=\"euconsent-v2=CPXX\";\nrun();", manager.buildScript())
        // firstLoad makes onPageFinished take the loading path again, which passes the saved
        // consents [1] and the TC string to loadIABConsent.
        page.firstLoad = true
        shadowOf(page.webView).webViewClient.onPageFinished(page.webView, index)
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("window.loadIABConsent({}, [1], \"CPXX\");"))
    }

    @Test
    fun inTcfModeTheConfigIsSavedWhenGdprApplies() {
        ConsentManager(app, SdkMode.IabTCFv_2_2) {}.initConsent("shop", "de")
        waitFor { prefs.contains("consentConfig") }
        assertEquals("""{"enableAdvertiserConsentMode":true}""", prefs.getString("consentConfig", null))
    }

    @Test
    fun offlineThePageNeedsAssetsAlreadyDownloaded() {
        // A null active network means the device is offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val intent = Intent(app, TrustArcConsentActivity::class.java).putExtra("domain", "shop")
        // Offline with no public/index.html in filesDir, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(TrustArcConsentActivity::class.java, intent).setup().get().isFinishing)
        app.filesDir.resolve("public").mkdirs()
        app.filesDir.resolve("public/index.html").writeText("<html/>")
        val page = Robolectric.buildActivity(TrustArcConsentActivity::class.java, intent).setup().get()
        assertEquals(index, shadowOf(page.webView).lastLoadedUrl)
        // Consents reported by the page are stored, so isConsentPresent then replies true.
        bridge(page).consentsFromWeb("""{"required": true}""")
        assertEquals(listOf(true), call("isConsentPresent"))
    }
}
