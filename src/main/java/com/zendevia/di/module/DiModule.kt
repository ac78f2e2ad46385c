/*
 * Holds factories keyed by class and qualifier, and falls back to its owning scope when it has no
 * answer.
 */
package com.zendevia.di.module

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope

/** A set of factories; a lookup it cannot answer goes to the scope it was added to. */
open class DiModule {
    val factories: MutableMap<Key<*>, TypeFactory<*>> = mutableMapOf()
    var scope: DiScope? = null

    fun <T> factoryProvide(cls: Class<T>, qualifier: String = "", factory: (ParametersHolder) -> T) {
        // Builds a new value on every lookup, using the caller's parameters.
        factories[createKey(qualifier, cls)] = TypeFactory { factory(it) }
    }

    fun <T> singleProvide(cls: Class<T>, qualifier: String = "", factory: (ParametersHolder) -> T) {
        // One shared instance, created on the first lookup. It always gets an empty
        // ParametersHolder and ignores the parameters of the lookup.
        val instance by lazy { factory(ParametersHolder()) }
        factories[createKey(qualifier, cls)] = TypeFactory { instance }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> provideOrNull(key: Key<T>, holder: ParametersHolder): T? =
        factories[key]?.build(holder) as T? ?: scope?.provideOrNull(key, holder)

    fun <T> provide(key: Key<T>, holder: ParametersHolder): T =
        provideOrNull(key, holder) ?: error("No value found for type ${key.cls}")
}
