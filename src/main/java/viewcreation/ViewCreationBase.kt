/*
 * Empty open base class for the view creation types, adding no members.
 */
package viewcreation

@Suppress("unused")
open class ViewCreationBase
