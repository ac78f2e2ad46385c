/*
 * Keeps an optional locale override, saved in private shared preferences, and applies it to
 * contexts. Construction records the default locale and loads any saved override. applyLocale
 * validates and stores a new override or clears it. getLocale and wrapContext resolve the
 * override, falling back to the recorded default. recreateActivity restarts an activity so the new
 * locale takes effect.
 */
package com.torbedex.bridge.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.torbedex.bridge.components.base.FWBaseFragment
import java.util.Locale

internal class FWLanguageUtil(context: Context) {

    companion object : FWSingletonHolder<FWLanguageUtil, Context>(creator = ::FWLanguageUtil) {
        private const val LOCALE_SP = "fw_locale_sp"
        private const val LOCALE_KEY = "fw_locale_key"
    }

    /**
     * A null or blank value means no override, and every method then falls back to initAppLocale.
     */
    private var localeString: String?

    private val initAppLocale: Locale

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(LOCALE_SP, Context.MODE_PRIVATE)
    }

    init {
        // This is read once, before wrapContext changes the JVM default, so clearing the override
        // restores the locale that was default at construction.
        initAppLocale = Locale.getDefault()
        localeString = sharedPreferences.getString(LOCALE_KEY, null)
    }

    /**
     * Returns false only for a non-blank tag that isn't among the available locales, and then
     * nothing changes. A null or blank tag clears the override and removes the saved key.
     */
    fun applyLocale(inputLocaleString: String?): Boolean {
        // Null and blank count as equal here, so passing an empty string when no override exists
        // returns true without writing anything.
        if (isLocaleUnchanged(inputLocaleString))
            return true

        if (inputLocaleString.isNullOrBlank()) {
            localeString = null
        } else {
            if (!isLocaleAvailable(inputLocaleString))
                return false

            localeString = inputLocaleString
        }

        saveLocale(inputLocaleString)
        return true
    }

    fun getLocale(): Locale {
        return if (localeString.isNullOrBlank()) {
            // A new Locale is built from only the recorded language and country, so any variant or
            // script is dropped.
            Locale(initAppLocale.language, initAppLocale.country)
        } else {
            parseLocale(localeString!!)
        }
    }

    private fun isLocaleUnchanged(inputLocaleString: String?): Boolean {
        return (inputLocaleString.isNullOrBlank() && localeString.isNullOrBlank()) ||
            localeString == inputLocaleString
    }

    private fun isLocaleAvailable(locale: String?): Boolean {
        if (locale == null)
            return false

        val availableLocales = Locale.getAvailableLocales()

        // A tag such as "zh-TW" is split into language and country, giving Locale("zh", "TW").
        // Matching uses Locale equality against the JVM list.
        return if (locale.contains("-")) {
            val codes = locale.split("-")
            availableLocales.contains(
                if (codes.size > 1)
                    Locale(codes[0], codes[1])
                else
                    Locale(locale)
            )
        } else {
            availableLocales.contains(Locale(locale))
        }
    }

    /**
     * Before recreate, it removes only fragments that are FWBaseFragment and report
     * shouldRemoveOnRecreate. A null activity does nothing.
     */
    fun recreateActivity(activity: Activity?) {
        if (activity is FragmentActivity) {
            activity.supportFragmentManager.fragments.forEach {
                if (it is FWBaseFragment && it.shouldRemoveOnRecreate())
                    FWFragmentUtil.removeFragment(activity, it)
            }
        }

        activity?.recreate()
    }

    /**
     * Returns false when no override is set. Otherwise the comparison ignores case, so "EN-us"
     * counts as unchanged against "en-US".
     */
    fun isLanguageChanged(language: String): Boolean {
        return if (localeString.isNullOrBlank())
            false
        else !localeString.equals(other = language, ignoreCase = true)
    }

    /**
     * As a side effect, this also sets the JVM default locale, to either the override or the
     * locale recorded at construction.
     */
    fun wrapContext(baseContext: Context): Context {
        return if (localeString.isNullOrBlank()) {
            Locale.setDefault(initAppLocale)
            updateContextLocale(baseContext, initAppLocale)
        } else {
            val locale = parseLocale(localeString!!)
            Locale.setDefault(locale)
            updateContextLocale(baseContext, locale)
        }
    }

    private fun parseLocale(language: String): Locale {
        return if (language.contains("-")) {
            val codes = language.split("-")
            if (codes.size > 1)
                Locale(codes[0], codes[1])
            else
                Locale(language)
        } else {
            Locale(language)
        }
    }

    private fun updateContextLocale(context: Context, locale: Locale): Context {
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)

        val localeContext = context.createConfigurationContext(configuration)

        // The base context's resources get the new configuration as well, so lookups through the
        // original context also follow the locale.
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)

        return localeContext
    }

    /**
     * Removing the key means the next construction reads null and falls back to the default
     * locale.
     */
    private fun saveLocale(value: String?) {
        if (value.isNullOrBlank()) {
            sharedPreferences.edit {
                remove(LOCALE_KEY)
            }
        } else {
            sharedPreferences.edit {
                putString(LOCALE_KEY, value)
            }
        }
    }
}
