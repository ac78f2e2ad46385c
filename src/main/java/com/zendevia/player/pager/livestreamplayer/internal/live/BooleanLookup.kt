/*
 * Resolves a Boolean from the component's scope on demand, keyed by the optional qualifier, as a
 * no-argument function.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class BooleanLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    // The boxed java.lang.Boolean class is the lookup type, not the primitive one.
    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, Boolean::class.javaObjectType)
        // The result is typed Any, so callers cast it; when the scope yields null, error() throws
        // IllegalStateException.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${Boolean::class.javaObjectType}")
    }
}
