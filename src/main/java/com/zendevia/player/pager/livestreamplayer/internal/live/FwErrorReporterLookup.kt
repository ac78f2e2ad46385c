/*
 * Resolves an FwErrorReporter from the component's scope on demand through a no-argument function,
 * keyed by type and optional qualifier.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.error.FwErrorReporter

internal class FwErrorReporterLookup(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        val key: Key<*> = createKey(qualifier, FwErrorReporter::class.java)
        // The parameters holder goes with each lookup, and a null result throws
        // IllegalStateException instead of being returned.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${FwErrorReporter::class.java}")
    }
}
