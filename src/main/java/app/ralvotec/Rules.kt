/*
 * Immutable data holder pairing an optional screen name with an optional set of context strings.
 */
package app.ralvotec

data class Rules(val screenName: String?, val context: Set<String>?)
