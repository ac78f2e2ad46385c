/*
 * Implements DI scopes as a chain: a lookup tries this scope's modules, the most recently added
 * first, and then the parent's chain. DiScopes keeps a registry of bound scopes by id, so a child
 * can find its parent by id when it binds.
 */
package com.zendevia.di.scope

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import java.util.UUID

/** A scope: its modules first, then its parent. */
open class DefaultDiScope(private val id: String = UUID.randomUUID().toString()) : DiScope {
    private var parent: DiScope? = null
    /**
     * Keeps insertion order, and being a set, adding the same module twice keeps its first
     * position.
     */
    private val diModules = linkedSetOf<DiModule>()

    override fun getScopeId(): String = id
    override fun getParentScope(): DiScope? = parent
    override fun setParentScope(scope: DiScope?) { parent = scope }
    override fun getModules(): Set<DiModule> = diModules
    /** Binds [scope] as a child of this one. */
    override fun bind(scope: DiScope) { scope.parentScope = this }
    /**
     * Checks this scope's modules and then every ancestor.
     */
    override fun <T> find(key: Key<T>): Boolean = diModules.any { key in it.factories } || parent?.find(key) == true
    /**
     * The module then falls back to this scope for keys it does not have.
     */
    override fun module(diModule: DiModule) { diModule.scope = this; diModules.add(diModule) }
    override fun module(block: DiModule.() -> Unit) = module(DiModule().apply(block))
    override fun modules(diModules: List<DiModule>) = diModules.forEach(::module)
    override fun modules(vararg diModules: DiModule) = diModules.forEach(::module)

    @Suppress("UNCHECKED_CAST")
    override fun <T> provideOrNull(key: Key<T>, parameters: ParametersHolder): T? =
        diModules.lastOrNull { key in it.factories }?.let { it.factories[key]!!.build(parameters) as T? }
            ?: parent?.provideOrNull(key, parameters)

    override fun <T> provide(key: Key<T>, parameters: ParametersHolder): T =
        provideOrNull(key, parameters) ?: error("No value found for type ${key.cls}")
}

/** Scopes bound by id; a component binds its scope under the parent found by id ("" is the global scope). */
internal object DiScopes {
    val bound = mutableMapOf<String, DiScope>()
    fun bind(scope: DiScope, parentId: String) {
        // For example, bind(scope, "") gives GlobalDiScope as the parent. An id that is not in the
        // registry gives a null parent, so lookups stop at this scope.
        scope.parentScope = if (parentId.isEmpty()) com.zendevia.di.GlobalDiScope else bound[parentId]
        bound[scope.scopeId] = scope
    }
    /**
     * Only the registry entry is removed; the scope keeps its parent link.
     */
    fun unbind(scope: DiScope) { bound.remove(scope.scopeId) }
}
