package com.zendevia.player.common

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The mute state shared by all pages of a pager, so a page opens as muted as the last one was. */
class AudioStateObservable(initiallyMuted: Boolean = false) {
    private val _isMuted = MutableStateFlow(initiallyMuted)
    val isMuted: StateFlow<Boolean> = _isMuted

    fun mute() { _isMuted.value = true }
    fun unmute() { _isMuted.value = false }
    fun toggle() { _isMuted.value = !_isMuted.value }
}
