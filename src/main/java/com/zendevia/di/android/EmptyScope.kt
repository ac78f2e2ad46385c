/*
 * A DI scope that holds nothing of its own and forwards every lookup to an optional parent scope.
 * With no parent set, find returns false and both provide calls return null.
 */
package com.zendevia.di.android

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import java.util.UUID

class EmptyScope : DiScope {
    private var parent: DiScope? = null
    override fun getParentScope() = parent
    override fun setParentScope(scope: DiScope?) { parent = scope }
    /**
     * Each call returns a new empty set, so adding to it never changes the scope.
     */
    override fun getModules(): Set<DiModule> = mutableSetOf()
    /**
     * Created once per instance and stable for that instance's lifetime.
     */
    private val id = UUID.randomUUID().toString()
    override fun getScopeId() = id

    /**
     * Binding and module registration below have no effect, so lookups can succeed only through
     * the parent.
     */
    override fun bind(scope: DiScope) {

    }

    override fun <T> find(key: Key<T>): Boolean {
        return parentScope?.find(key) ?: false
    }

    override fun module(module: DiModule) {

    }

    override fun module(moduleLambda: DiModule.() -> Unit) {

    }

    override fun modules(modules: List<DiModule>) {

    }

    override fun modules(vararg modules: DiModule) {

    }

    override fun <T> provide(key: Key<T>, parametersHolder: ParametersHolder): T? {
        return parentScope?.provide(key, parametersHolder)
    }

    override fun <T> provideOrNull(key: Key<T>, parametersHolder: ParametersHolder): T? {
        return parentScope?.provideOrNull(key, parametersHolder)
    }

}
