package core

import android.content.SharedPreferences
import org.json.JSONObject

/** The consent config last saved, kept in memory and in the preferences. */
object ConsentConfigStore {
    private var config = JSONObject()

    fun getConfig() = JSONObject(config.toString())

    fun saveConfig(preferences: SharedPreferences, json: String) {
        config = JSONObject(json)
        preferences.edit().putString("consentConfig", json).apply()
    }
}
