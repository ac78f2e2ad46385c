/*
 * Makes consent.prefs.PreferencesHelper reachable from the utils package.
 */
package utils

typealias PreferencesHelper = consent.prefs.PreferencesHelper
