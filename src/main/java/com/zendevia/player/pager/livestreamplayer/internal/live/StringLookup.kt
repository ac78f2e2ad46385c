/*
 * Resolves a String from the component's scope on demand; every key here shares the String type,
 * so only the qualifier separates one value from another.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class StringLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, String::class.java)
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${String::class.java}")
    }
}
