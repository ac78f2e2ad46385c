/*
 * Enumerates ways playback is started, each paired with the string in value, e.g. CLICK_PLAY
 * carries clickplay and PLAY_TRIGGER carries play_trigger.
 */
package com.zendevia.player.common

import androidx.annotation.Keep

/**
 * @param value string value of the trigger type
 */
@Keep
enum class PlayTriggerType(
    val value: String
) {
    CLICK_PLAY("clickplay"),
    PLAY_TRIGGER("play_trigger"),

    PLAY_URL("playurl"),

    AUTO_PLAY("autoplay"),

    SWIPE_PLAY("swipeplay"),

    LAUNCH_PLAY("launchplay");

    companion object {
        @Keep
        const val serialVersionUID = 1L
    }
}
