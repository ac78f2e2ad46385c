/*
 * Holds serializable settings for a video details button, an optional icon and a caption flag, and
 * is built only through the chained Builder below.
 */
package com.zendevia.common.player

import com.zendevia.common.widget.WidgetImage

class VideoDetailsOption private constructor(
    val buttonIcon: WidgetImage?,
    val showCaption: Boolean,
) : java.io.Serializable {
    class Builder {
        private var buttonIcon: WidgetImage? = null
        /**
         * Nullable so that build can tell an unset flag from false; an unset flag becomes true.
         */
        private var showCaption: Boolean? = null

        fun build() = VideoDetailsOption(
            buttonIcon = buttonIcon,
            showCaption = showCaption ?: DEFAULT_SHOW_CAPTION
        )

        fun buttonIcon(buttonIcon: WidgetImage?) = apply { this.buttonIcon = buttonIcon }
        fun showCaption(showCaption: Boolean) = apply { this.showCaption = showCaption }
    }

    companion object {
        private const val DEFAULT_SHOW_CAPTION = true
    }
}
