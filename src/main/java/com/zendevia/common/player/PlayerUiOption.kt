/*
 * Describes the player's title-bar buttons as serializable option objects, each made only through
 * its own Builder, since every constructor is private. PlayerUiOption.Builder starts from the
 * default build of each nested option, so a caller sets only the buttons it changes. Those
 * defaults leave the mute and playback buttons visible and every icon null. All fields are
 * Serializable, WidgetImage included, so a built option serializes whole.
 */
package com.zendevia.common.player

import com.zendevia.common.widget.WidgetImage
import java.io.Serializable

/** The player's title-bar buttons. */
class PlayerUiOption private constructor(
    val videoDetailsOption: VideoDetailsOption,
    val muteButtonOption: MuteButtonOption,
    val closeButtonOption: CloseButtonOption,
    val playbackButtonOption: PlaybackButtonOption,
) : Serializable {
    /**
     * Each setter returns the builder itself so calls chain, and setting the same option twice
     * keeps the last value.
     */
    class Builder {
        private var videoDetailsOption = VideoDetailsOption.Builder().build()
        private var muteButtonOption = MuteButtonOption.Builder().build()
        private var closeButtonOption = CloseButtonOption.Builder().build()
        private var playbackButtonOption = PlaybackButtonOption.Builder().build()
        fun videoDetailsOption(option: VideoDetailsOption) = apply { videoDetailsOption = option }
        fun muteButtonOption(option: MuteButtonOption) = apply { muteButtonOption = option }
        fun closeButtonOption(option: CloseButtonOption) = apply { closeButtonOption = option }
        fun playbackButtonOption(option: PlaybackButtonOption) = apply { playbackButtonOption = option }
        /**
         * build copies the current values, so setter calls made afterwards do not change an option
         * already built.
         */
        fun build() = PlayerUiOption(videoDetailsOption, muteButtonOption, closeButtonOption, playbackButtonOption)
    }
}

class MuteButtonOption private constructor(val isVisible: Boolean, val muteIcon: WidgetImage?, val unmuteIcon: WidgetImage?) : Serializable {
    class Builder {
        /**
         * The button stays visible unless isVisible(false) is called, and both icons stay null
         * until set.
         */
        private var isVisible = true
        private var muteIcon: WidgetImage? = null
        private var unmuteIcon: WidgetImage? = null
        fun isVisible(isVisible: Boolean) = apply { this.isVisible = isVisible }
        fun muteIcon(icon: WidgetImage?) = apply { muteIcon = icon }
        fun unmuteIcon(icon: WidgetImage?) = apply { unmuteIcon = icon }
        fun build() = MuteButtonOption(isVisible, muteIcon, unmuteIcon)
    }
}

class CloseButtonOption private constructor(val icon: WidgetImage?) : Serializable {
    class Builder {
        private var icon: WidgetImage? = null
        fun icon(icon: WidgetImage?) = apply { this.icon = icon }
        fun build() = CloseButtonOption(icon)
    }
}

class PlaybackButtonOption private constructor(val isVisible: Boolean, val playIcon: WidgetImage?, val pauseIcon: WidgetImage?) : Serializable {
    class Builder {
        /**
         * Same defaults as the mute button: visible, and no custom play or pause icon.
         */
        private var isVisible = true
        private var playIcon: WidgetImage? = null
        private var pauseIcon: WidgetImage? = null
        fun isVisible(isVisible: Boolean) = apply { this.isVisible = isVisible }
        fun playIcon(icon: WidgetImage?) = apply { playIcon = icon }
        fun pauseIcon(icon: WidgetImage?) = apply { pauseIcon = icon }
        fun build() = PlaybackButtonOption(isVisible, playIcon, pauseIcon)
    }
}
