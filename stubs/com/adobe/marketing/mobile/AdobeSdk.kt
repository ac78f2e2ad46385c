// Stand-in for the Adobe Experience Platform mobile SDK (not served): it keeps in the app what the app hands it
// (configuration, push registration, tracked notifications, the visitor id, the decision scopes asked for) and
// reaches no Adobe server, so no decision scope gets an offer.
package com.adobe.marketing.mobile

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.UUID

object AdobeSdk {
    var appId: String? = null; private set
    var environment: String? = null; private set
    var assuranceUrl: String? = null; private set
    var pushToken: String? = null; private set
    var userKey: String? = null; private set
    private var ecid: String? = null
    private val propositions = linkedMapOf<String, List<JSONObject>>()

    /** Notifications tracked, in order: the action ("receive" or "click") and the tracking data. */
    val tracked = mutableListOf<Pair<String, Map<String, String>>>()

    fun configure(context: Context, appId: String, environment: String, assuranceUrl: String?) {
        require(appId.isNotBlank()) { "no Adobe configuration id" }
        this.appId = appId; this.environment = environment; this.assuranceUrl = assuranceUrl
        val prefs = context.getSharedPreferences("adobe_sdk", Context.MODE_PRIVATE)
        ecid = prefs.getString("ecid", null) ?: UUID.randomUUID().let {
            (it.mostSignificantBits ushr 1).toString().padStart(19, '0') + (it.leastSignificantBits ushr 1).toString().padStart(19, '0')
        }.also { prefs.edit().putString("ecid", it).apply() }
    }

    private fun configured(): String = ecid ?: throw IllegalStateException("Adobe SDK not configured: call initSdk first")

    fun registerDevice(token: String, userKey: String) { configured(); pushToken = token; this.userKey = userKey }

    fun track(action: String, info: Map<String, String>) { tracked += action to info }

    fun experienceCloudId(): String = configured()

    fun urlVariables(): String =
        "adobe_mc=" + URLEncoder.encode("TS=${System.currentTimeMillis() / 1000}|MCMID=${configured()}", "UTF-8")

    fun updatePropositions(scopes: List<String>): String {
        configured(); scopes.forEach { propositions[it] = emptyList() }
        return getPropositions(scopes)
    }

    fun getPropositions(scopes: List<String>): String {
        configured()
        return JSONObject(scopes.filter { it in propositions }.associateWith { JSONArray(propositions[it]) }).toString()
    }
}
