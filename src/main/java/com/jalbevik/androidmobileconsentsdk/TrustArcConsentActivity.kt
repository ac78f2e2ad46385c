/*
 * Hosts the consent page in a WebView and connects it to native storage and a consent upload
 * service. onCreate builds the helpers and configures the WebView, then loads the locally served
 * index page. When online it waits for the asset download to report success; when offline it uses
 * cached assets. It closes the activity if the assets aren't usable. The page calls back through
 * JsInterface, exposed as javascript_obj, which saves consent, web consent, gtag and TC data to
 * preferences and posts reports through consentSubmitter. The WebView client calls injectScripts
 * and reads firstLoad, consentData and iabTcfMode after the page finishes, so these members are
 * shared with it.
 */
package com.jalbevik.androidmobileconsentsdk

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewAssetLoader
import app.consent.PreferenceViewModel
import consent.ConsentHelper
import consent.R
import consent.SdkMode
import consent.data.AssetCache
import consent.data.ConsentApiClient
import consent.data.ConsentPreferences
import consent.data.NetworkChecker
import consent.data.TcDataStore
import consent.prefs.PreferencesHelper
import consent.upload.UploadRequest
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Enumeration

class TrustArcConsentActivity : FragmentActivity() {

    private lateinit var networkTools: NetworkChecker
    private lateinit var assetTools: AssetCache
    private lateinit var storedData: PreferenceViewModel
    internal lateinit var sharedPrefHelper: ConsentPreferences
    /**
     * Starts true for each instance and is cleared by the WebView client after the first page
     * finish.
     */
    var firstLoad = true

    /**
     * Must be set in onCreate before the page can call saveReports, or reading this lateinit
     * throws.
     */
    private lateinit var ip : String
    /**
     * Replaced with stored consent data in onCreate and again by the WebView client, just before
     * it is inlined into the seeding script.
     */
    var consentData = JSONObject()

    /**
     * A missing extra becomes an empty domain.
     */
    private val domain by lazy { intent.getStringExtra("domain").orEmpty() }
    private val language by lazy { intent.getStringExtra("language") }
    /**
     * True only when the sdkMode extra is SdkMode.IabTCFv_2_2. From API 33 the typed
     * getSerializableExtra overload is used; the untyped one is deprecated there.
     */
    internal val iabTcfMode by lazy { 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra("sdkMode", SdkMode::class.java) == SdkMode.IabTCFv_2_2
        else
            intent.getSerializableExtra("sdkMode") == SdkMode.IabTCFv_2_2
    }

    internal val webView by lazy { findViewById<WebView>(R.id.webView) }
    internal val progressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    /**
     * Null only when applicationContext is null; callers use safe calls and skip the TC work in
     * that case.
     */
    private val sharedPrefs by lazy { applicationContext?.let { PreferencesHelper.getPreferences(it) } }

    private val consentSubmitter = ConsentApiClient()

    internal val TAG = "TrustArcConsentActivity"

    companion object;

    inner class JsInterface {

        // Trace calls from the page are accepted and ignored
        @JavascriptInterface
        fun trace(message : String): Any {
            return Unit
        }

        @JavascriptInterface
        fun consentsFromWeb(fromWeb: String) {
            Log.e("Save Consents From Web", fromWeb)
            // The consent is stored and marked as given, and the activity is told to finish.
            // finish() only schedules teardown, so the manifest update below still runs.
            sharedPrefHelper.saveConsent(fromWeb)
            ConsentHelper(applicationContext).setConsentGiven(true)
            finish()

            // fromWeb must be a JSON object; otherwise JSONObject throws, after the consent has
            // already been saved.
            storedData.setManifest(JSONObject(fromWeb))
        }

        @JavascriptInterface
        fun saveWebConsents(consent: String, script: String) {
            Log.e("Save Web Consents", "$consent - $script")
            sharedPrefHelper.saveWebConsent(consent, script)
            ConsentHelper(applicationContext).setConsentGiven(true)

            storedData.setWebConsent(consent)
        }

        @JavascriptInterface
        fun saveReports(consent: String, script: String) {

            val userId = sharedPrefHelper.getUserId() ?: ""
            val country = sharedPrefHelper.getCountryCode() ?: ""
            val consentDate = currentTimestamp()
            val appPlatform = "Android ${Build.VERSION.RELEASE} - API ${Build.VERSION.SDK_INT}"
            val appId = sharedPrefHelper.getAppId() ?: ""
            // Example: "[a, b]" becomes ["a", " b"] with the space kept, and empty input gives a
            // single empty string.
            val optedIn = consent.
                replace("]","").
                replace("[","").
                split(",")

            // fall back to the device's own address when no ip is known
            val clientIp = if (ip.isEmpty()) getLocalIp() else ip

            val data = UploadRequest(userId, country, optedIn, consentDate, appPlatform, clientIp, appId)
            // The upload is asynchronous; its outcome reaches only submitCallback, which logs it.
            consentSubmitter.submitConsent(data, submitCallback)
        }

        @JavascriptInterface
        fun saveGTag(consent: String) {
            sharedPrefHelper.saveGtagConsent(consent)
        }

        @JavascriptInterface
        fun saveTCData(success: Boolean, tcDataJSON: String) {
            // The data is stored only when success is true and preferences exist; if success is
            // false or preferences are null, the payload is logged instead.
            sharedPrefs?.takeIf{success}?.let{ TcDataStore.saveTcData(it, tcDataJSON) } ?: run {
                Log.e(TAG, "Unable to save tcData: $tcDataJSON")
            }
        }

        @JavascriptInterface
        fun logJsError(msg: String, error: String, data:String) {
            Log.d(TAG, "Error ${msg}, ${error} {${data}}")
        }

        fun currentTimestamp(): String {
            // Uses the device's default time zone and locale, and the output carries no zone
            // offset.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            return sdf.format(Date())
        }
    }

    /**
     * Uses WebViewAssetLoader's default domain under /public/. The loader built in setupWebView
     * maps that path to filesDir/public, so index.html comes from internal storage.
     */
    fun buildIndexUrl() = Uri.Builder()
        .scheme("https")
        .authority("appassets.androidplatform.net")
        .appendPath("public")
        .appendPath("index.html")
        .build().toString()

    /**
     * Retrofit sends every HTTP response, including error codes, to onResponse; onFailure only
     * sees network or conversion errors.
     */
    private val submitCallback = object : Callback<Void> {
        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            response.body()
            // Any status other than 200 is logged as a failure.
            if (response.code() == 200) {
                Log.e("Submit Consent", "Success")
            } else {
                Log.e("Submit Consent", "FAILED")
            }
        }

        override fun onFailure(call: Call<Void>, t: Throwable) {
            Log.e("Submit Consent", "Problem calling API {${t.message}}")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Files under filesDir/public are served at /public/ on the loader's domain. Other paths
        // have no handler and go through the normal WebView fetch.
        val fileLocation = File(filesDir, "public")
        Log.d(TAG, "setupWebview: ${fileLocation.path}")
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/public/", WebViewAssetLoader.InternalStoragePathHandler(this, fileLocation))
            .build()
        webView.webViewClient = ConsentWebViewClient(assetLoader, this)

        // JavaScript is needed for the bridge and the seeding scripts. File and content URL access
        // stays off, so page files arrive only through the asset loader.
        webView.settings.javaScriptEnabled = true
        // This name must match the one the injected scripts call and the one removed in onDestroy.
        webView.addJavascriptInterface(JsInterface(), "javascript_obj")
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false

        // LOAD_NO_CACHE makes every load skip the WebView HTTP cache and go through the loader
        // again.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    // show loading and disable webview
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPrefHelper = ConsentPreferences(applicationContext)
        networkTools = NetworkChecker(applicationContext)
        assetTools = AssetCache(applicationContext)
        setContentView(R.layout.activity_consent)

        progressBar.visibility = View.VISIBLE
        webView.visibility = View.INVISIBLE

        setupWebView()

        // The intent extra takes precedence over the stored ip.
        ip = intent.getStringExtra("ip") ?: sharedPrefHelper.getIp()

        // the first value delivered by the live data is skipped
        var liveDataFlag = true
        storedData = ViewModelProvider(this).get(PreferenceViewModel::class.java)

        if (networkTools.isConnected()) {

            // avoid fetching live data again if already loaded
            if (savedInstanceState == null) {
                // Skipped when recreating from saved state; in that case the WebView is restored
                // by onRestoreInstanceState.
                val liveData =
                    storedData.loadTrustArcAssets(domain, language)

                liveData.observe(this) {
                    if(!liveDataFlag) {
                        // A true value with ready assets loads the page; a false value or assets
                        // that are not ready closes the activity.
                        if(it) {
                            assetTools.apply {
                                if(isReady()) {
                                    // clearCache(false) clears only the in-memory cache and leaves
                                    // the disk files in place.
                                    webView.clearCache(false)
                                    webView.loadUrl(buildIndexUrl())
                                } else {
                                    finish()
                                }
                            }
                        } else{
                            finish()
                        }
                    }
                    liveDataFlag = false
                }
            }
        } else {
            // Offline, the page loads only from assets cached in an earlier run; if none are ready
            // the activity closes.
            assetTools.apply {
                if(isReady()) {
                    webView.loadUrl(buildIndexUrl())
                } else {
                    finish()
                }
            }
        }
        // loadUrl is asynchronous, so this finishes before onPageFinished, which loads the data
        // again.
        consentData = sharedPrefHelper.loadConsentData()
    }

    override fun onDestroy() {
        webView.removeJavascriptInterface("javascript_obj")
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is forwarded to the page's goBack. Returning true for every key consumes all key
        // presses, so the system back action never finishes the activity here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.evaluateJavascript(
                "javascript: window.goBack()", null
            )
        }

        return true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    internal fun injectScripts() {
        webView.apply {
            // Each javascript: URL runs in the current page, and window.nativeObj must already
            // exist there. These wrappers let page code reach javascript_obj through
            // window.nativeObj.
            loadUrl("javascript: window.nativeObj.saveConsent = function(message) { javascript_obj.consentsFromWeb(message) }")
            loadUrl("javascript: window.nativeObj.saveWebConsent = function(consent, script) { javascript_obj.saveWebConsents(consent, script) }")
            loadUrl("javascript: window.nativeObj.saveReport = function(consent, script) { javascript_obj.saveReports(consent, script) }")
            loadUrl("javascript: window.nativeObj.saveGTag = function(consent) { javascript_obj.saveGTag(consent) }")
            loadUrl("javascript: window.nativeObj.jalbevik = { util: {} }; ")

            if (iabTcfMode) {
                // Any stored TC string is set as the euconsent-v2 cookie on the asset domain
                // before the TCF script runs.
                sharedPrefs?.getString("IABTCF_TCString", null)?.let {
                    CookieManager.getInstance().setCookie("https://appassets.androidplatform.net/", "euconsent-v2=${it};secure;path=/;domain=.appassets.androidplatform.net")
                }

                // Defines the global storeCurrentInAppTCData that the WebView client's TCF
                // listener calls. It adds enableAdvertiserConsentMode to the getInAppTCData result
                // and passes it to saveTCData.
                loadUrl("""javascript: function storeCurrentInAppTCData(message) {
                window.__tcfapi('getInAppTCData', 2, (inAppTCData, success) => {
                    inAppTCData.enableAdvertiserConsentMode = window.jalbevik.mobile.bindMap.feat.enableAdvertiserConsentMode;
                    javascript_obj.saveTCData(success, JSON.stringify(inAppTCData));
                });
            }""")
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns an
     * empty string if there is none or if enumeration throws a SocketException.
     */
    private fun getLocalIp(): String {
        try {
            val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val addrs: Enumeration<InetAddress> = interfaces.nextElement().getInetAddresses()
                while (addrs.hasMoreElements()) {
                    val addr: InetAddress = addrs.nextElement()
                    if (addr is Inet4Address && !addr.isLoopbackAddress) {
                        return addr.hostAddress
                    }
                }
            }
            return ""
        } catch (e: SocketException) {
            Log.e("TrustArcConsentActivity.kt", "error getLocalIpAddress "+e.message)
            e.printStackTrace()
        }
        return ""
    }
}
