/*
 * Holder whose getMeta is declared to return a ViewCreationMeta.
 */
package viewcreation

@Suppress("unused")
class ViewCreationHolder {
    fun getMeta(): ViewCreationMeta = throw NullPointerException()
}
