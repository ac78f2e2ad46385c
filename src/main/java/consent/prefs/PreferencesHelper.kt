package consent.prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's default preferences, where the consent state and the IAB TCF keys live. */
object PreferencesHelper {
    fun getPreferences(context: Context): SharedPreferences? = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}
