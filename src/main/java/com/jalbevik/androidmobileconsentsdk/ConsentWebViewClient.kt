/*
 * Serves the consent page's local files to a WebView, seeds the page with stored consent the first
 * time it finishes loading, and hands link navigation to outside apps. Both request-intercept
 * overloads pass URLs to the asset loader. onPageFinished reads and writes the activity's
 * firstLoad, consentData and webView, so the activity must set up its preferences helper and views
 * before the page loads. When the seeding script's callback runs, the progress bar is hidden and
 * the page is shown.
 */
package com.jalbevik.androidmobileconsentsdk

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import org.json.JSONObject

class ConsentWebViewClient(private val assetLoader: WebViewAssetLoader, private  val activity : TrustArcConsentActivity) : WebViewClient() {

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Returns null for URLs the asset loader has no handler for, so the WebView fetches those
        // normally.
        return assetLoader.shouldInterceptRequest(request.url)
    }

    /**
     * Older String overload, still used by some platform versions; it parses the URL and passes it
     * to the same loader.
     */
    @Suppress("deprecation") 
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return assetLoader.shouldInterceptRequest(Uri.parse(url))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // firstLoad is cleared at the end of this block, so the seeding runs once per activity
        // instance, and later page finishes skip it.
        if (activity.firstLoad) {
            // Scripts are injected before seeding so that the window.nativeObj callbacks, and in
            // TCF mode storeCurrentInAppTCData, exist when the seeding script runs.
            activity.injectScripts()


            activity.consentData = activity.sharedPrefHelper.loadConsentData()

            val consentJSON = activity.sharedPrefHelper.getConsentJson()
            val tcString = activity.sharedPrefHelper.getTcString()

            Log.e("Consent XXX", "$consentJSON")

            if (activity.consentData.length() < 0) {
                activity.consentData = JSONObject()
            }

            if (activity.iabTcfMode) {
                // Blank stored JSON becomes an empty object literal. A blank TC string is dropped,
                // so with neither stored the call reads loadIABConsent(<consentData>, {}, ) in JS.
                val consent = if (!consentJSON.isNullOrBlank()) consentJSON else "{}"
                val tcStringArg = if (!tcString.isNullOrBlank()) "\"$tcString\"" else ""

                // Registers a TCF listener that stores the in-app TC data on every event, while
                // the flag limits loadIABConsent to the first event.
                val js = """
                        window.isIABConsentInitialized = false;
                        window.loadTCFAPI(() => {
                            window.__tcfapi('addEventListener', 2, (tcData, success) => {
                                storeCurrentInAppTCData(JSON.stringify(tcData));
                                if (!window.isIABConsentInitialized) {
                                    window.loadIABConsent(${activity.consentData}, $consent, $tcStringArg);
                                    window.isIABConsentInitialized = true;
                                }
                            });
                        });
                        """.trimIndent()

                // The callback fires once this snippet has been evaluated, not when the TCF
                // listener fires, so the page is shown right after the listener is registered.
                activity.webView.evaluateJavascript(js) {
                    onIabConsentLoaded(activity, it)
                }
            } else {
                // Example: consentData {}, stored JSON {"a":1} and TC string X build javascript:
                // window.loadConsentData({},{"a":1},"X");
                var javaScript = """javascript: window.loadConsentData(${activity.consentData},"""
                javaScript += if (!consentJSON.isNullOrBlank()) "$consentJSON" else "{}"
                javaScript += ","
                javaScript += if (!tcString.isNullOrBlank()) "\"$tcString\"" else ""
                javaScript += ");"

                Log.e("Consent Javascrpt: ", javaScript)
                activity.webView.evaluateJavascript(javaScript) {
                    onConsentScriptDone(activity, it)
                }
            }
            activity.firstLoad = false
        }
    }

    private fun onIabConsentLoaded(activity:TrustArcConsentActivity, result: String?) {
        Log.d(activity.TAG, "TCF IAB Consent loaded, result [$result]")
        activity.progressBar.visibility = View.INVISIBLE
        activity.webView.visibility = View.VISIBLE
    }

    private fun onConsentScriptDone(activity:TrustArcConsentActivity, result: String?) {
        activity.progressBar.visibility = View.INVISIBLE
        activity.webView.visibility = View.VISIBLE
    }

    /**
     * Every navigation the page starts goes to an ACTION_VIEW intent. Returning true keeps the
     * WebView from loading the URL itself, and if no app can handle it the URL is only logged.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            try {
                activity.startActivity(this)
            } catch (e: ActivityNotFoundException) {
                Log.w(activity.TAG, "No app can open [$url]", e)
            }
        }
        return true
    }
}
