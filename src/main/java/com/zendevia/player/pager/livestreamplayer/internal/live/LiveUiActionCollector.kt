/*
 * Forwards each collected LiveUiAction to the fragment's handler, one emission at a time.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import kotlinx.coroutines.flow.FlowCollector

internal class LiveUiActionCollector(
    private val fragment: LiveFragment
) : FlowCollector<LiveUiAction> {

    override suspend fun emit(value: LiveUiAction) {
        fragment.handleUiAction(value)
    }
}
