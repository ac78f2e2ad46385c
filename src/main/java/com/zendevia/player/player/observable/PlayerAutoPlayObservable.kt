package com.zendevia.player.player.observable

interface PlayerAutoPlayObservable {
    /** True when the player plays on its own, without the user starting it. */
    fun isAutoPlay(): Boolean
}
