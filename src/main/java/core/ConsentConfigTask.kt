/*
 * Fetches the consent config asynchronously through the consent service and passes the response
 * text to one listener. execute reads the stored state and country code from ConsentPreferences
 * and enqueues the call, and the callback then calls whatever listener is set at that moment.
 */
package core

import android.content.Context
import android.util.Log
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface ConsentOutputListener {
    fun onBehaviorReceived(output: String)
}

/** Fetches the consent config for the domain and the stored country; hands its body (or "" on failure) to the listener. */
class ConsentConfigTask(private val context: Context, private val domain: String, private val ip: String?) {
    /**
     * Stays null until setOutputListener is called, and while it is null a finished call's result
     * is dropped.
     */
    private var listener: ConsentOutputListener? = null

    fun setOutputListener(listener: ConsentOutputListener) {
        this.listener = listener
    }

    fun execute() {
        val preferences = ConsentPreferences(context)
        consentService().behavior(domain, preferences.getState(), preferences.getCountryCode(), ip).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-success status and a null body both become "", so the listener gets the
                // same value as for an empty body.
                listener?.onBehaviorReceived(if (response.isSuccessful) response.body()?.string().orEmpty() else "")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("Consent Config", "Problem calling API {${t.message}}")
                listener?.onBehaviorReceived("")
            }
        })
    }
}
