/*
 * Resolves an AudioStateObservable from the component's scope on demand, as a no-argument function
 * that a caller can invoke later.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.AudioStateObservable

internal class AudioStateObservableLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, AudioStateObservable::class.java)
        // Each call does a fresh lookup with no caching, and error() turns a null result into an
        // IllegalStateException.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${AudioStateObservable::class.java}")
    }
}
