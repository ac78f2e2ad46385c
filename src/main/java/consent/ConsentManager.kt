/*
 * Drives a consent flow for one domain, starting from `initConsent` or `openConsentDialog`. Both
 * record the domain and language first, then send a country lookup keyed by an IP address. The
 * country callback stores location data. It may request the remote config, and it always starts a
 * `ConsentConfigTask`, whose behavior output returns through `onBehaviorReceived`. That handler
 * either relaunches `TrustArcConsentActivity` or toggles implied consent, using a 13-month expiry
 * measured from `lastConsentTime`. When a Google consent callback is supplied, later writes of
 * Google consents to shared preferences are turned into `GoogleConsent` values and passed to it.
 */
package consent

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.icu.util.Calendar
import android.util.Log
import com.jalbevik.androidmobileconsentsdk.TrustArcConsentActivity
import core.ConsentApiClient
import core.ConsentConfigStore
import core.ConsentConfigTask
import core.ConsentOutputListener
import core.ConsentPreferences
import core.NetworkChecker
import models.ConsentItem
import org.json.JSONObject
import responses.ConfigResponse
import responses.CountryResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.PreferencesHelper
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.sql.Timestamp
import java.util.Enumeration

class ConsentManager(
    context: Context,
    private val sdkMode: SdkMode,
    private val onGoogleConsent: ((GoogleConsent) -> Unit)?
) : ConsentOutputListener {
    private val preferences = ConsentPreferences(context)

    /**
     * Stays at epoch zero until `initConsent` loads the stored consent timestamp, so any expiry
     * check run before that treats the consent as already expired.
     */
    private var lastConsentTime = Timestamp(0)
    /**
     * Set only by the country response and may become null there; only a value of exactly true
     * lets `configCallback` persist the config.
     */
    private var gdprApplies: Boolean? = false

    /**
     * Kept in a field because `SharedPreferences` holds registered listeners only weakly, and a
     * lambda passed inline could be collected.
     */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key -> onPreferenceChanged(prefs, key) }

    private var ipAddress: String? = null
    private var language: String? = null
    /**
     * Empty until `initConsent` or `openConsentDialog` sets it; both callbacks and
     * `fetchConsentConfig` read whatever value it holds when they run.
     */
    private var domain: String = ""


    /**
     * The preference listener is registered only when a Google consent callback exists, so without
     * one `onPreferenceChanged` is never reached.
     */
    init {
        if (onGoogleConsent != null) {
            preferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(prefsListener)
        }
        ConsentManagerRegistry.register(this)
    }

    private val context = context.applicationContext

    private val helper by lazy { ConsentHelper(context) }

    private val storage by lazy { ConsentPreferences(context) }

    /**
     * Only a successful response changes state; a non-2xx response is silently ignored, like a
     * transport failure.
     */
    private val countryCallback = object : Callback<CountryResponse> {
        override fun onResponse(call: Call<CountryResponse>, response: Response<CountryResponse>) {
            if (response.isSuccessful) {
                val resp = response.body()
                // The lowercased values may be null; the "Others" fallback goes only to
                // preferences, while `requestConsentApi` receives the raw nullable values.
                val country = resp?.getCountry()?.lowercase()
                val state = resp?.getState()?.lowercase()
                gdprApplies = resp?.getGdprApplies()
                preferences.setCountry(country ?: "Others")
                preferences.setState(state ?: "Others")
                preferences.setDefaultCategory(resp?.getDefaultCategory() ?: "")
                Log.e("Consent Country", "Country: ${resp?.getCountry()} Behaviour: ${resp?.getBehavior()} DefCat: ${resp?.getDefaultCategory()}")
                val googleConsent = preferences.getGoogleConsents()
                // The remote config is requested only when a Google consent callback is present
                // and no Google consents have been stored yet.
                if (onGoogleConsent != null && googleConsent == null) {
                    requestConsentApi(domain, language, state, country)
                }

                // Runs on every successful country response, whether or not the config was
                // requested.
                fetchConsentConfig()
            }
        }

        // Nothing else is fetched after a failure, so `onBehaviorReceived` is never triggered for
        // this attempt.
        override fun onFailure(call: Call<CountryResponse>, throwable: Throwable) {
            // handle failure
            Log.e("Consent Country", "Problem calling API {${throwable.message}}")
        }
    }

    private val configCallback = object : Callback<ConfigResponse> {
        override fun onResponse(call: Call<ConfigResponse>, response: Response<ConfigResponse>) {
            if (response.isSuccessful) {
                val resp = response.body()
                preferences.setGcmDefaults(resp?.getGcmDefaults())
                // The flag is true only for a non-empty JSON object. Text that is not valid JSON
                // leaves it false.
                val enableAdvertiserConsentMode = resp?.getAdvertiserConsentConfig() != null && runCatching { JSONObject(resp?.getAdvertiserConsentConfig()).length() > 0 }.getOrDefault(false)
                // The flag is added to the shared config object each time, but that object is
                // written back to storage only in the case chosen below.
                val json = ConsentConfigStore.getConfig().apply {
                    put("enableAdvertiserConsentMode", enableAdvertiserConsentMode)
                }
                // For example, in `IabTCFv_2_2` mode with `gdprApplies` false or null, `ctx` is
                // null and the save is skipped; in any other mode it is skipped as well.
                val ctx = if (sdkMode == SdkMode.IabTCFv_2_2 && gdprApplies == true) context else null
                ctx?.let { ctxValue ->
                    PreferencesHelper.getPreferences(ctxValue)?.let { prefsHelper ->
                        ConsentConfigStore.saveConfig(prefsHelper, json.toString())
                    }
                }

                Log.e("Consent Configs", "GCM DEFAULTS: ${resp?.getGcmDefaults()}")
            }
        }

        override fun onFailure(call: Call<ConfigResponse>, throwable: Throwable) {
            Log.e("Consent Configs", "Problem calling API {${throwable.message}}")
        }
    }

    private val apiClient = ConsentApiClient()

    /**
     * Empty output is ignored; output without a "behavior" key makes `JSONObject.get` throw
     * `JSONException`.
     */
    override fun onBehaviorReceived(output: String) {
        if (output.isNotEmpty()) {
            val behavior = JSONObject(output).get("behavior").toString()
            if (behavior == "expressed") {
                Log.e("Consent Behaviour", "" + behavior)
                preferences.setImpliedConsent(false)

                // The stored behavior here is still the one from the previous run, because the new
                // value is written only at the end of this branch.
                if (preferences.getConsentData().isNotEmpty() && !preferences.getBehavior().contains("implied")) {
                    val cal = Calendar.getInstance()
                    cal.time = lastConsentTime
                    // Expiry is 13 calendar months after the last consent; for example, a consent
                    // given in March expires in April of the following year.
                    cal.add(Calendar.MONTH, 13)
                    val consentExpiry = Timestamp(cal.time.time)
                    val now = Timestamp(System.currentTimeMillis())

                    if (preferences.getConsentData().isNotEmpty() && ((now == consentExpiry) || (now.after(consentExpiry)))) {
                        val intent = Intent(context, TrustArcConsentActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("sdkMode", sdkMode)
                        intent.putExtra("domain", domain)
                        language?.let { intent.putExtra("language", it) }
                        context.startActivity(intent)
                    }
                } else {
                    // This branch is reached when no consent data exists or the previous behavior
                    // was implied; the dialog then opens only if no consent items are stored.
                    val list = getConsentList()
                    if (list.isEmpty()) {
                        val intent = Intent(context, TrustArcConsentActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("sdkMode", sdkMode)
                        intent.putExtra("domain", domain)
                        language?.let { intent.putExtra("language", it) }
                        context.startActivity(intent)
                    }
                }

                preferences.setBehavior(behavior)
            }
            if (behavior == "implied") {
                Log.e("Consent Behaviour", "" + behavior)

                // With no consent data, consent is implied at once; with data, it is cleared and
                // becomes implied again only after the same 13-month expiry.
                if (preferences.getConsentData().isEmpty()) {
                    preferences.setImpliedConsent(true)
                } else {
                    preferences.setImpliedConsent(false)

                    val cal = Calendar.getInstance()
                    cal.time = lastConsentTime
                    cal.add(Calendar.MONTH, 13)
                    val consentExpiry = Timestamp(cal.time.time)
                    val now = Timestamp(System.currentTimeMillis())

                    if (now == consentExpiry || now.after(consentExpiry)) {
                        preferences.setImpliedConsent(true)
                    }
                }
                preferences.setBehavior(behavior)
            }
        }
    }

    private fun onPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Reacts only to the "googleConsents" key; a null stored value produces no callback.
        if (key == "googleConsents") {
            val googleConsent = preferences.getGoogleConsents()
            googleConsent?.let {
                val gc = GoogleConsent(
                    it.getAdStorage(),
                    it.getAnalyticsStorage(),
                    it.getAdUserData(),
                    it.getAdPersonalization()
                )
                onGoogleConsent?.invoke(gc)
            }
        }
    }

    /**
     * Uses the current `domain` and `ipAddress` fields, and because `this` is the output listener,
     * the result comes back through `onBehaviorReceived`.
     */
    fun fetchConsentConfig() {
        val consentConfigTask = ConsentConfigTask(context, domain, this.ipAddress)
        consentConfigTask.setOutputListener(this)
        consentConfigTask.execute()
    }

    private fun requestConsentApi(domain: String, language: String?, state: String?, country: String?) {
        apiClient.requestConfig(domain, language, state, country, configCallback)
    }

    private fun requestIpConsent(domain: String, ip: String) {
        apiClient.requestCountry(domain, ip, countryCallback)
    }

    /**
     * Get IP address from first non-localhost interface
     *
     * @return address or empty string
     */
    private fun getLocalIpAddress(): String {
        try {
            // `getNetworkInterfaces` may return null, which is why the loop guards `en` before
            // iterating.
            val en: Enumeration<NetworkInterface>? = NetworkInterface.getNetworkInterfaces()
            while (en != null && en.hasMoreElements()) {
                val intf: NetworkInterface = en.nextElement()
                val enumIpAddr: Enumeration<InetAddress> = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress: InetAddress = enumIpAddr.nextElement()
                    // The first non-loopback IPv4 address wins; IPv6 addresses are skipped, and an
                    // empty string results when none is found or a `SocketException` occurs.
                    if (!inetAddress.isLoopbackAddress() && inetAddress is Inet4Address) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e("TrustArc.kt", "error getLocalIpAddress " + ex.message)
            ex.printStackTrace()
        }
        return ""
    }

    /**
     * Returns a list of ConsentItem objects.
     */
    fun getConsentList() = loadConsentList()

    private fun loadConsentList(): List<ConsentItem> {
        return storage.getConsentItems()
    }

    /**
     * A non-null script is returned unchanged unless the mode is `IabTCFv_2_2` and a TC string is
     * stored, in which case a cookie assignment is prepended.
     */
    fun buildScript(): String? {
        var script = preferences.getConsentScript()
        if (script != null && sdkMode == SdkMode.IabTCFv_2_2) {
            PreferencesHelper.getPreferences(context)?.let { prefs ->
                prefs.getString("IABTCF_TCString", null)?.let { tc ->
                    script = "document.cookie=\"euconsent-v2=" + tc + "\";\n" + script
                }
            }
        }
        return script
    }


    fun isEnabled(): Boolean {
        return helper.isEnabled()
    }

    /**
     * Launch cookie consent manager dialog
     *
     * @param domainName - the domain ID for consent manager
     * @param language - the language code
     */
    fun openConsentDialog(domainName: String, language: String, ip: String? = null) {
        // The activity is started before any IP handling, so the dialog opens even when no IP is
        // given and no country lookup happens.
        Log.e("TrustArc", String.format("Opening %s CM with Language %s", domainName, language))
        this.domain = domainName
        this.language = language
        val intent = Intent(context, TrustArcConsentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("sdkMode", sdkMode)
        intent.putExtra("domain", domainName)
        intent.putExtra("ip", ip)
        intent.putExtra("language", language)
        context.startActivity(intent)
        // Only an explicit IP triggers the country lookup; a null `ip` leaves `ipAddress` and the
        // stored address as they were.
        ip?.let {
            preferences.setIpAddress(it)
            this.ipAddress = it
            requestIpConsent(domainName, it)
        }
    }

    /**
     * Runs the consent manager in the background.
     *
     * @param domainName - the account id
     */
    fun initConsent(domainName: String, language: String? = null) {
        this.domain = domainName
        this.language = language
        // Loading the stored timestamp here is what lets the later expiry checks in
        // `onBehaviorReceived` measure against the real last consent.
        lastConsentTime = Timestamp(preferences.getConsentTimestamp())
        // When offline, no lookup starts, so neither the country callback nor `onBehaviorReceived`
        // runs for this call.
        if (NetworkChecker(context).isConnected()) {
            // An empty string from `getLocalIpAddress` is still stored and sent to the country
            // lookup.
            val ip = getLocalIpAddress()
            preferences.setIpAddress(ip)
            this.ipAddress = ip
            requestIpConsent(domainName, ip)
        }
    }

    companion object
}
