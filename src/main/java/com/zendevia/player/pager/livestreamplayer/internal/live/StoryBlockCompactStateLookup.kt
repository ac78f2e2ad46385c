/*
 * Resolves a StoryBlockCompactStateProvider from the component's scope on demand, as a no-argument
 * function keyed by type and optional qualifier.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider

internal class StoryBlockCompactStateLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, StoryBlockCompactStateProvider::class.java)
        // The holder's parameters go with each lookup; if the scope yields null, error() throws
        // IllegalStateException naming the type.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${StoryBlockCompactStateProvider::class.java}")
    }
}
