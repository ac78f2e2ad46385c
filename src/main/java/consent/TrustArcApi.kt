/*
 * Implements the Flutter-facing consent interface by forwarding each call to one ConsentManager
 * and one ConsentPreferences, both created with this object. initialise must run first, because it
 * stores the domain and language that showConsentManager later reuses; before that, the dialog
 * opens with empty strings.
 */
package consent

import android.content.Context
import android.util.Log
import core.ConsentPreferences
import io.flutter.plugin.common.BinaryMessenger
import unnamed.ConsentChangedApi
import unnamed.TrustArcFlutterApi

/**
 * Answers the Dart side's consent calls with [ConsentManager]; a Google consent change goes back to
 * Dart through [ConsentChangedApi].
 */
class TrustArcApi(context: Context, messenger: BinaryMessenger) : TrustArcFlutterApi {
    private val changed = ConsentChangedApi(messenger)
    private val preferences = ConsentPreferences(context)
    /**
     * The lambda given to the manager sends the change over the Dart channel and only logs a
     * delivery failure, so no error is thrown back into the manager.
     */
    private val manager = ConsentManager(context, SdkMode.Standard) {
        changed.setOnConsentChanged { result -> result.exceptionOrNull()?.let { Log.e("TrustArcApi", "consent change not delivered", it) } }
    }
    private var domain = ""
    private var language = ""

    override fun initialise(domainKey: String, languageCode: String, callback: (Result<Boolean>) -> Unit) {
        domain = domainKey
        language = languageCode
        manager.initConsent(domainKey, languageCode)
        // Reports success unconditionally once initConsent returns.
        callback(Result.success(true))
    }

    override fun setFirebaseAnalyticsEnabled(enabled: Boolean) = preferences.setFirebaseAnalyticsEnabled(enabled)

    override fun showConsentManager(callback: (Result<Unit>) -> Unit) {
        manager.openConsentDialog(domain, language)
        callback(Result.success(Unit))
    }

    override fun isConsentPresent() = manager.getConsentList().isNotEmpty()

    /**
     * An empty consent list gives null instead of an empty map. When two entries share a name,
     * associate keeps the later value.
     */
    override fun getStoredConsentData(): Map<String, Any?>? =
        manager.getConsentList().takeIf { it.isNotEmpty() }?.associate { it.name to it.value }

    override fun getWebScript() = manager.buildScript()
}
