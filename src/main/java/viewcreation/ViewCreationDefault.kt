/*
 * Concrete default subclass of ViewCreationBase, adding no members of its own.
 */
package viewcreation

@Suppress("unused")
class ViewCreationDefault:ViewCreationBase()
