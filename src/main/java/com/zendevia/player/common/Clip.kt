/*
 * Holds start and end positions in milliseconds, and emptyClip uses -1 for both to mean no clip.
 */
package com.zendevia.player.common

import java.io.Serializable

data class Clip(val startPositionInMillis: Long, val endPositionInMillis: Long) : Serializable {

    companion object {
        const val serialVersionUID = 1L

        fun emptyClip() = Clip(-1, -1)
    }
}
