/*
 * Forwards each collected LiveUiState to the fragment's renderer together with its binding.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import kotlinx.coroutines.flow.FlowCollector

internal class LiveUiStateCollector(
    private val fragment: LiveFragment
) : FlowCollector<LiveUiState> {

    override suspend fun emit(value: LiveUiState) {
        // The binding is read at each emission, not held by the collector.
        fragment.renderUiState(fragment.binding, value)
    }
}
