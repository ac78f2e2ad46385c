/*
 * Lets a class own a DI scope, bind it under a parent id and resolve values through it.
 */
package com.zendevia.di.scope

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl

interface ScopeComponent {
    val scope: DiScope

    /**
     * The argument is the parent scope's id, not this scope's own id; "" binds under the global
     * scope.
     */
    fun bindDi(scopeId: String) = DiScopes.bind(scope, scopeId)

    fun unbindDi() = DiScopes.unbind(scope)
}

inline fun <reified T> ScopeComponent.provide(qualifier: String = "", holder: ParametersHolder = ParametersHolder()): T =
    scope.provideOrNull(createKey(qualifier, T::class.java), holder) ?: error("No value found for type ${T::class.java}")

inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = "", paramsHolder: ParametersHolder = ParametersHolder()): Lazy<T> =
    SynchronizedLazyImpl({ provide<T>(qualifier, paramsHolder) })
