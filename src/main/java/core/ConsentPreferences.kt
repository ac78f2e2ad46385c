package core

import android.content.Context
import android.content.SharedPreferences
import consent.GoogleConsent
import models.ConsentItem
import org.json.JSONObject
import utils.PreferencesHelper
import java.util.UUID

/**
 * The consent state kept on the device: the country lookup, the behaviour, the consent the web UI
 * reported (data, web consent and script, Google consent) and when it was given. The IAB keys
 * share the same preferences.
 */
class ConsentPreferences(private val context: Context) {
    private val prefs: SharedPreferences = PreferencesHelper.getPreferences(context)!!

    fun getSharedPreferences() = prefs

    fun setCountry(country: String) = put("country", country)

    fun getCountryCode(): String? = prefs.getString("country", null)

    fun setState(state: String) = put("state", state)

    fun getState(): String? = prefs.getString("state", null)

    fun setDefaultCategory(category: String) = put("defaultCategory", category)

    fun setGcmDefaults(defaults: String?) = put("gcmDefaults", defaults)

    fun setImpliedConsent(implied: Boolean) = prefs.edit().putBoolean("impliedConsent", implied).apply()

    fun getBehavior(): String = prefs.getString("behavior", null).orEmpty()

    fun setBehavior(behavior: String) = put("behavior", behavior)

    fun getConsentTimestamp(): Long = prefs.getLong("consentTimestamp", 0)

    fun setIpAddress(ip: String) = put("ip", ip)

    fun getIp(): String = prefs.getString("ip", null).orEmpty()

    /** The consent the web UI saved last (a JSON object), or "" when none was given. */
    fun getConsentData(): String = prefs.getString("consentData", null).orEmpty()

    fun loadConsentData(): JSONObject = getConsentData().let { if (it.isEmpty()) JSONObject() else JSONObject(it) }

    fun getConsentItems(): List<ConsentItem> =
        loadConsentData().let { data -> data.keys().asSequence().map { ConsentItem(it, data.get(it).toString()) }.toList() }

    fun saveConsent(consent: String) =
        prefs.edit().putString("consentData", consent).putLong("consentTimestamp", System.currentTimeMillis()).apply()

    fun saveWebConsent(consent: String, script: String) =
        prefs.edit().putString("webConsent", consent).putString("webScript", script).apply()

    fun getConsentJson(): String? = prefs.getString("webConsent", null)

    fun getConsentScript(): String? = prefs.getString("webScript", null)

    fun getTcString(): String? = prefs.getString("IABTCF_TCString", null)

    /** The Google consent mode values from the page, e.g. {"ad_storage":"granted",...}. */
    fun saveGtagConsent(consent: String) = put("googleConsents", consent)

    fun getGoogleConsents(): GoogleConsent? =
        prefs.getString("googleConsents", null)?.let { runCatching { JSONObject(it) }.getOrNull() }?.let {
            GoogleConsent(it.optString("ad_storage"), it.optString("analytics_storage"), it.optString("ad_user_data"), it.optString("ad_personalization"))
        }

    /** A consent id for this installation, made on first use. */
    fun getUserId(): String? = prefs.getString("userId", null) ?: UUID.randomUUID().toString().also { put("userId", it) }

    fun getAppId(): String? = context.packageName

    fun setFirebaseAnalyticsEnabled(enabled: Boolean) = prefs.edit().putBoolean("firebaseAnalyticsEnabled", enabled).apply()

    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
