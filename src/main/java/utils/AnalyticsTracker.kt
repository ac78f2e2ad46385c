package utils

import android.content.Context
import android.content.Intent
import android.os.Bundle

object AnalyticsTracker {
    /** Sends an event down the plugin's message pipe, from where PerfectLib hands it to Dart. */
    fun trackEvent(context: Context, name: String, data: HashMap<String, String>) {
        val intent = Intent("com.perfect_lib.MESSAGE_PIPE")
        intent.putExtra("MESSAGE_TYPE", "EVENT_MESSAGE")
        intent.putExtra("EVENT_NAME", name)
        intent.putExtra("EVENT_CONTENT", Bundle().apply { data.forEach { (key, value) -> putString(key, value) } })
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }
}
