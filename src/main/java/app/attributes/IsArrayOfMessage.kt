/*
 * Supplies the fixed log message that Logger.print uses when an array element-type check throws.
 */
package app.attributes

object IsArrayOfMessage : () -> String {
    override fun invoke(): String = "Core_DataUtils isArrayOf() : "
}
