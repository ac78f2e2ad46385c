/*
 * Holds the immutable option groups that ViewOptions gathers for the feed view and the player it
 * opens. Each group has a private constructor, so its Builder, with the defaults shown in its
 * fields, is the only way to make one. build copies the builder's current values into a new
 * instance.
 */
package com.zendevia.viewoptions

import androidx.annotation.ColorInt
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.player.PlayerUiOption

/** How the feed view lays out its items. */
class LayoutOption private constructor(val feedLayout: FeedLayout, val columnCount: Int, @ColorInt val backgroundColor: Int?) {
    enum class FeedLayout { HORIZONTAL, GRID }

    class Builder {
        private var feedLayout = FeedLayout.HORIZONTAL
        /**
         * The defaults are a horizontal list, two columns (used only by the grid layout) and no
         * background colour, which leaves the view's own.
         */
        private var columnCount = 2
        private var backgroundColor: Int? = null
        fun feedLayout(feedLayout: FeedLayout) = apply { this.feedLayout = feedLayout }
        fun columnCount(columnCount: Int) = apply { this.columnCount = columnCount }
        fun backgroundColor(@ColorInt backgroundColor: Int?) = apply { this.backgroundColor = backgroundColor }
        fun build() = LayoutOption(feedLayout, columnCount, backgroundColor)
    }
}

/** The player opened from the feed. */
class PlayerOption private constructor(val playerUiOption: PlayerUiOption, val showMoreButton: Boolean, val showSubtitles: Boolean) {
    class Builder {
        private var playerUiOption = PlayerUiOption.Builder().build()
        /**
         * The player's UI defaults to a fresh PlayerUiOption build, with the more button and
         * subtitles both on.
         */
        private var showMoreButton = true
        private var showSubtitles = true
        fun playerUiOption(playerUiOption: PlayerUiOption) = apply { this.playerUiOption = playerUiOption }
        fun showMoreButton(showMoreButton: Boolean) = apply { this.showMoreButton = showMoreButton }
        fun showSubtitles(showSubtitles: Boolean) = apply { this.showSubtitles = showSubtitles }
        fun build() = PlayerOption(playerUiOption, showMoreButton, showSubtitles)
    }
}

/** The call-to-action button on a video. */
class CtaOption private constructor(val ctaDelaySeconds: Long) {
    class Builder {
        /**
         * Defaults to zero seconds; the feed view hands this value to the player pager it opens.
         */
        private var ctaDelaySeconds = 0L
        fun ctaDelaySeconds(ctaDelaySeconds: Long) = apply { this.ctaDelaySeconds = ctaDelaySeconds }
        fun build() = CtaOption(ctaDelaySeconds)
    }
}

/** What the feed view shows: its feed resource. */
class BaseOption private constructor(val feedResource: FeedResource) {
    class Builder {
        /**
         * Without a call to feedResource, the feed is ViewOptions.DEFAULT_FEED_RESOURCE.
         */
        private var feedResource: FeedResource = ViewOptions.DEFAULT_FEED_RESOURCE
        fun feedResource(feedResource: FeedResource) = apply { this.feedResource = feedResource }
        fun build() = BaseOption(feedResource)
    }
}

/** Top inset given to the player controls in a compact (embedded) player. */
data class ImmersiveParam(val topControlsInset: Int = 0)
