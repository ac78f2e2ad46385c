package consent

import android.content.Context
import core.ConsentPreferences

/** Whether the user gave consent in the consent page, or consent is implied. */
class ConsentHelper(context: Context) {
    private val prefs = ConsentPreferences(context).getSharedPreferences()

    fun isEnabled() = prefs.getBoolean("consentGiven", false) || prefs.getBoolean("impliedConsent", false)

    fun setConsentGiven(given: Boolean) = prefs.edit().putBoolean("consentGiven", given).apply()
}
