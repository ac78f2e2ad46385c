/*
 * Resolves the view model from the component's scope by type, optional qualifier and the held
 * parameters. It throws IllegalStateException when the scope provides nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class TriviaGiveawayViewLazyInjectViewModel(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> TriviaGiveawayViewModel {

    /**
     * No result is stored here, so every call repeats the scope lookup.
     */
    override fun invoke(): TriviaGiveawayViewModel =
        component
            .scope
            .provideOrNull(
                createKey(
                    qualifier = qualifier,
                    returnClass = TriviaGiveawayViewModel::class.java
                ), holder
            ) ?: throw IllegalStateException("No value found for type ${TriviaGiveawayViewModel::class.java}")
}
