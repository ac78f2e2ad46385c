package com.zendevia.player.common

import androidx.annotation.Keep

/**
 * Nothing here requires current or buffer to stay within max.
 */
@Keep
/**
 * The progress of the player
 *
 * @property max The total duration
 * @property current The currently playing position
 * @property buffer The buffered position
 */
data class Progress(
    val max: Long,
    val current: Long,
    val buffer: Long,
)
