/*
 * A property delegate that keeps its value only through a weak reference, so reads can return null
 * once the value is garbage-collected.
 */
package com.torbedex.bridge.models

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class WeakProperty<V>(
    defaultValue: V? = null
) : ReadWriteProperty<Any?, V?> {
    private var reference: WeakReference<V?>? = WeakReference(defaultValue)

    override fun getValue(thisRef: Any?, property: KProperty<*>): V? {
        return reference?.get()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V?) {
        // Assigning null drops the reference entirely, and later reads then return null.
        reference = value?.let { WeakReference(it) }
    }
}
