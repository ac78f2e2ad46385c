/*
 * Resolves a PlayerSharedViewModel from the component's scope, not from a ViewModelProvider, keyed
 * by type and optional qualifier.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerSharedViewModel

internal class PlayerSharedViewModelLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, PlayerSharedViewModel::class.java)
        // Each invoke looks the value up again with the same holder, and a null result leads to
        // IllegalStateException through error().
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${PlayerSharedViewModel::class.java}")
    }
}
