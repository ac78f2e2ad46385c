/*
 * Holds optional styling for a feed title and builds it through a mutable Builder, since the
 * constructor is private. Callers set any subset of values on the Builder, each setter returning
 * the same Builder for chaining, then call build to copy the current values into an immutable
 * TitleOption. Every field is nullable and starts as null. Build does not substitute the companion
 * defaults, so an unset value arrives as null for whatever reads it.
 */
package com.zendevia.viewoptions

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt

class TitleOption private constructor(
    val showFeedTitle: Boolean? = null,
    @ColorInt val feedTitleTextColor: Int? = null,
    @ColorInt val feedTitleBackgroundColor: Int? = null,
    val feedTitleBackgroundDrawable: GradientDrawable? = null,
    val feedTitleTextSize: Int? = null,
    val feedTitleTextNumberOfLines: Int? = null,
    val feedTitleTextPadding: Int? = null,
    val feedTitleTextTypeface: Typeface? = null
) {
    class Builder {
        private var showFeedTitle: Boolean? = null
        @ColorInt
        private var feedTitleTextColor: Int? = null
        @ColorInt
        private var feedTitleBackgroundColor: Int? = null
        private var feedTitleBackgroundDrawable: GradientDrawable? = null
        private var feedTitleTextSize: Int? = null
        private var feedTitleTextNumberOfLines: Int? = null
        private var feedTitleTextPadding: Int? = null
        private var feedTitleTextTypeface: Typeface? = null

        /**
         * Like every setter here, passing null clears an earlier value, and repeated calls keep
         * only the last one.
         */
        fun showFeedTitle(showFeedTitle: Boolean?) = apply {
            this.showFeedTitle = showFeedTitle
        }

        fun feedTitleTextColor(@ColorInt feedTitleTextColor: Int?) = apply {
            this.feedTitleTextColor = feedTitleTextColor
        }

        fun feedTitleBackgroundColor(@ColorInt feedTitleBackgroundColor: Int?) = apply {
            this.feedTitleBackgroundColor = feedTitleBackgroundColor
        }

        fun feedTitleBackgroundDrawable(feedTitleBackgroundDrawable: GradientDrawable?) = apply {
            this.feedTitleBackgroundDrawable = feedTitleBackgroundDrawable
        }

        fun feedTitleTextSize(feedTitleTextSize: Int?) = apply {
            this.feedTitleTextSize = feedTitleTextSize
        }

        fun feedTitleTextNumberOfLines(feedTitleTextNumberOfLines: Int?) = apply {
            this.feedTitleTextNumberOfLines = feedTitleTextNumberOfLines
        }

        fun feedTitleTextPadding(feedTitleTextPadding: Int?) = apply {
            this.feedTitleTextPadding = feedTitleTextPadding
        }

        fun feedTitleTextTypeface(feedTitleTextTypeface: Typeface?) = apply {
            this.feedTitleTextTypeface = feedTitleTextTypeface
        }

        /**
         * Reads the builder fields at call time, so a TitleOption built earlier keeps its old
         * values when setters run afterwards, and one Builder can build several differing objects.
         */
        fun build() = TitleOption(
            showFeedTitle = showFeedTitle,
            feedTitleTextColor = feedTitleTextColor,
            feedTitleBackgroundColor = feedTitleBackgroundColor,
            feedTitleBackgroundDrawable = feedTitleBackgroundDrawable,
            feedTitleTextSize = feedTitleTextSize,
            feedTitleTextNumberOfLines = feedTitleTextNumberOfLines,
            feedTitleTextPadding = feedTitleTextPadding,
            feedTitleTextTypeface = feedTitleTextTypeface
        )
    }

    companion object {
        const val DEFAULT_SHOW_FEED_TITLE = true

        const val DEFAULT_FEED_TEXT_COLOR = android.graphics.Color.WHITE
        /**
         * One GradientDrawable is created when the companion loads. Every reader shares this same
         * instance, so a change made to it through one reference is seen through all others.
         */
        val DEFAULT_FEED_TEXT_BACKGROUND_DRAWABLE = GradientDrawable().apply {
            // Half-transparent black (0x80000000)
            setColor(Int.MIN_VALUE)
        }
        val DEFAULT_FEED_TITLE_TYPEFACE: Typeface = Typeface.DEFAULT
        const val DEFAULT_FEED_TEXT_NUMBER_OF_LINES = 2
    }
}
