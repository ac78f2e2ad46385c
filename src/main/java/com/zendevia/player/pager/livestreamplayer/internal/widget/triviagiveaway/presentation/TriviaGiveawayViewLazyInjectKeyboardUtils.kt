/*
 * Resolves KeyboardUtils from the component's scope by type, optional qualifier and the held
 * parameters. It throws IllegalStateException when the scope provides nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.uikit.util.KeyboardUtils

private class TriviaGiveawayViewLazyInjectKeyboardUtils(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> KeyboardUtils {

    /**
     * No result is stored here, so every call repeats the scope lookup.
     */
    override fun invoke(): KeyboardUtils =
        component
            .scope
            .provideOrNull(
                createKey(
                    qualifier = qualifier,
                    returnClass = KeyboardUtils::class.java
                ), holder
            ) ?: throw IllegalStateException("No value found for type ${KeyboardUtils::class.java}")
}
