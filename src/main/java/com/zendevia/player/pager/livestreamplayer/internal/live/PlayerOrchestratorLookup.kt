/*
 * Resolves a PlayerOrchestrator from the component's scope on demand, so the lookup waits until
 * the function is invoked.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerOrchestrator

internal class PlayerOrchestratorLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, PlayerOrchestrator::class.java)
        // The result is typed Any, so callers cast it; a null from provideOrNull throws
        // IllegalStateException rather than being returned.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${PlayerOrchestrator::class.java}")
    }
}
