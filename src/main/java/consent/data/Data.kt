/*
 * Small helpers around the consent page's stored state: a readiness check for its downloaded page,
 * and a writer that copies the page's TC data into shared preferences.
 */
package consent.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import java.io.File

typealias ConsentPreferences = core.ConsentPreferences
typealias ConsentApiClient = core.ConsentApiClient
typealias NetworkChecker = core.NetworkChecker

/** The consent page's web assets, downloaded to filesDir/public. */
class AssetCache(private val context: Context) {
    /**
     * Readiness requires index.html to exist as a regular file, not a directory.
     */
    fun isReady() = File(context.filesDir, "public/index.html").isFile
}

/** Stores the page's in-app TC data under the IAB TCF keys. */
object TcDataStore {
    fun saveTcData(preferences: SharedPreferences, tcDataJson: String) {
        // Malformed JSON throws JSONException before anything is written. Missing fields fall back
        // to "", false or 0, so an absent gdprApplies is stored as 0 and a missing purpose object
        // as "".
        val data = JSONObject(tcDataJson)
        preferences.edit()
            .putString("IABTCF_TCString", data.optString("tcString"))
            .putInt("IABTCF_gdprApplies", if (data.optBoolean("gdprApplies")) 1 else 0)
            .putInt("IABTCF_CmpSdkID", data.optInt("cmpId"))
            .putString("IABTCF_PurposeConsents", data.optJSONObject("purpose")?.optString("consents").orEmpty())
            .putString("IABTCF_VendorConsents", data.optJSONObject("vendor")?.optString("consents").orEmpty())
            .putBoolean("IABTCF_EnableAdvertiserConsentMode", data.optBoolean("enableAdvertiserConsentMode"))
            .apply()
    }
}
