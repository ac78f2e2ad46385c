/*
 * Strips deprecated events and per-event deprecated parameters, using rules parsed from the app
 * settings payload. enable() switches the filter on and fills the shared rule list and event-name
 * set through loadRules. The removal methods then edit caller-owned collections in place, and they
 * do nothing until enable has run. Each public method returns early while CrashGuard reports this
 * class as crashing, and hands thrown errors to CrashGuard instead of propagating them.
 */
package app.deprecation

import appevents.Event
import instrument.CrashGuard
import org.json.JSONObject
import settings.JsonUtils
import settings.SettingsManager

object DeprecatedParamFilter {
    /**
     * Set only by enable() and never reset here; both removal methods return immediately while it
     * is false.
     */
    var enable = false
    val deprecatedRules: MutableList<DeprecatedRule> = mutableListOf()
    val deprecatedEvents: MutableSet<String> = HashSet()

    /**
     * Holds one event name and the parameter keys to drop for it. The list starts empty and
     * loadRules replaces it when the JSON has a deprecated_param array.
     */
    class DeprecatedRule(private var eventName: String, private var deprecateParams: List<String>) {

        fun getDeprecateParams(): List<String> {
            return deprecateParams
        }

        fun getEventName(): String {
            return eventName
        }

        fun setDeprecateParams(deprecateParams: List<String>) {
            this.deprecateParams = deprecateParams
        }
    }

    @JvmStatic
    fun enable() {
        if (CrashGuard.isCrashing(DeprecatedParamFilter::class.java)) return
        try {
            // The flag is set before loading, so the filter stays enabled even when loadRules
            // returns early and keeps earlier or empty rules.
            enable = true
            loadRules()
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, DeprecatedParamFilter::class.java)
        }
    }

    @JvmStatic
    fun removeDeprecatedParams(parameters: MutableMap<String, String>, eventName: String) {
        if (CrashGuard.isCrashing(DeprecatedParamFilter::class.java)) return
        try {
            if (!enable) return
            // Iterates over copies of the keys and rules, so removing from parameters does not
            // disturb the iteration.
            val keys: List<String> = ArrayList(parameters.keys)
            val rules: List<DeprecatedRule> = deprecatedRules.toMutableList()
            for (rule in rules) {
                // Every rule for this event applies. For example, parameters {a, b, c} with a rule
                // listing [b] for that event leave {a, c}.
                if (rule.getEventName() != eventName) continue
                for (key in keys) {
                    if (rule.getDeprecateParams().contains(key)) {
                        parameters.remove(key)
                    }
                }
            }
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, DeprecatedParamFilter::class.java)
        }
    }

    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<Event>) {
        if (CrashGuard.isCrashing(DeprecatedParamFilter::class.java)) return
        try {
            if (!enable) return
            // Removal goes through the iterator so the list can shrink during traversal; the list
            // is matched by event name against deprecatedEvents.
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (deprecatedEvents.contains(event.name)) {
                    iterator.remove()
                }
            }
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, DeprecatedParamFilter::class.java)
        }
    }

    /**
     * Synchronized so that two loads cannot interleave their clearing and refilling of the shared
     * collections.
     */
    @Synchronized
    fun loadRules() {
        if (CrashGuard.isCrashing(this)) return
        try {
            // A missing settings object, or a null or empty payload, leaves the previous rules
            // untouched.
            val appSettings = SettingsManager.getAppSettings(com.facebook.e_2.m(), false) ?: return
            val jsonString = appSettings.payload
            if (jsonString != null && jsonString.isNotEmpty()) {
                val jsonObject = JSONObject(jsonString)
                // Clearing happens only after the payload parses. A JSON parse failure is an
                // Exception that is swallowed silently, so the old rules survive it.
                deprecatedRules.clear()
                deprecatedEvents.clear()
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // A key whose value is not a JSON object makes getJSONObject throw. The silent
                    // catch then ends the load, keeping only the entries added so far.
                    val ruleObject = jsonObject.getJSONObject(key) ?: continue
                    // A fully deprecated event goes only into deprecatedEvents and gets no
                    // parameter rule.
                    val isDeprecatedEvent = ruleObject.optBoolean("is_deprecated_event")
                    if (isDeprecatedEvent) {
                        deprecatedEvents.add(key)
                        continue
                    }
                    val deprecateParams = ruleObject.optJSONArray("deprecated_param")
                    // Without a deprecated_param array the rule keeps an empty list and removes
                    // nothing.
                    val rule = DeprecatedRule(key, mutableListOf())
                    if (deprecateParams != null) {
                        rule.setDeprecateParams(JsonUtils.toStringList(deprecateParams))
                    }
                    deprecatedRules.add(rule)
                }
            }
        } catch (ignored: Exception) {
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
        }
    }

}
