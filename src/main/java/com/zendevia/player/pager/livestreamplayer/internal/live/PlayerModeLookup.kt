/*
 * Resolves a PlayerMode from the component's scope each time it is invoked, keyed by type and
 * optional qualifier.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.PlayerMode
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class PlayerModeLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, PlayerMode::class.java)
        // No result is cached, and a null from the scope makes error() throw
        // IllegalStateException.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${PlayerMode::class.java}")
    }
}
