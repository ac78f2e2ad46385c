package com.zendevia.player.pager.livestreamplayer.internal.log

import com.zendevia.logger.Logger

/** The SDK's log for the livestream parts, each line marked as such. */
internal class LivestreamLogger(private val logger: Logger) {
    fun e(message: String) = logger.e("Livestream: $message")
    fun w(message: String) = logger.w("Livestream: $message")
    fun i(message: String) = logger.i("Livestream: $message")
    fun v(message: String) = logger.v("Livestream: $message")
}
