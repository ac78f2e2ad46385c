/*
 * Obtains the fragment's LiveViewModel through the AndroidX ViewModelProvider, with a factory
 * summoned for a key made of the qualifier plus the class.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey

internal class LiveViewModelLazy(
    private val fragment: ScopeAwareFragment,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        val key: Key<*> = createKey(qualifier, LiveViewModel::class.java)
        val factory = fragment.summonFactory(key, holder) as ViewModelProvider.Factory
        // An instance already stored under this string key is returned, and the factory is used
        // only when none exists; the key carries the scope id, so each scope gets its own
        // instance.
        return ViewModelProvider(fragment, factory).get(
            key.getViewModelKey(fragment.scope.scopeId),
            LiveViewModel::class.java
        )
    }
}
