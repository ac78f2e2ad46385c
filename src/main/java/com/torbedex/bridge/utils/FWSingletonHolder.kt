/*
 * Holds one lazily created T, built by the creator from the argument of the first getInstance call
 * that finds no instance; every later call returns that same instance and ignores its own
 * argument.
 */
package com.torbedex.bridge.utils

open class FWSingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    // Double-checked locking; the creator is released once the instance exists.
    fun getInstance(arg: A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }
        return synchronized(this) {
            val locked = instance
            if (locked != null) {
                locked
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
