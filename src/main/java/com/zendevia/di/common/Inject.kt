/*
 * Gives lazy injection from a component's scope, resolved on the first read.
 */
package com.zendevia.di.common

import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.provide

/**
 * Throws on the first read if the scope chain has no value for the type and qualifier.
 */
inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = "", paramsHolder: ParametersHolder = ParametersHolder()): Lazy<T> =
    SynchronizedLazyImpl({ provide<T>(qualifier, paramsHolder) })
