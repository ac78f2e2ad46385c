package com.zendevia.utility

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/** A flow of one-off events: no replay for new collectors, tryEmit never suspends (the oldest waiting event is dropped). */
class SingleEventFlow<T> : MutableSharedFlow<T> by MutableSharedFlow(
    replay = 0, extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST,
)
