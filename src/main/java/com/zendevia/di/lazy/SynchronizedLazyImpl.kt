/*
 * Provides a lazy value with double-checked locking, and a lazyInject helper built on it.
 */
package com.zendevia.di.lazy

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.provide

/** A lazy value computed once under [lock] (this instance when null). */
class SynchronizedLazyImpl<T>(initializer: () -> T, lock: Any? = null) : Lazy<T> {
    private var initializer: (() -> T)? = initializer
    private val lock = lock ?: this
    @Volatile private var box: Array<Any?>? = null

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() = (box ?: synchronized(lock) { box ?: arrayOf<Any?>(initializer!!()).also { box = it; initializer = null } })[0] as T

    /**
     * True after the first successful read; an initializer that throws leaves the lazy
     * uninitialized, and the next read tries again.
     */
    override fun isInitialized() = box != null
}

inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = "", paramsHolder: ParametersHolder = ParametersHolder()): Lazy<T> =
    SynchronizedLazyImpl({ provide<T>(qualifier, paramsHolder) })
