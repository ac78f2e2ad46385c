/*
 * Holds the line limit, truncation mode and single-line flag for the pinned message text. It
 * offers two presets: a collapsed one of three lines ending in an ellipsis, and an expanded one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.text.TextUtils

internal data class TextViewState(
    val maxLines: Int,
    val ellipsize: TextUtils.TruncateAt?,
    val isSingleLine: Boolean,
) {
    companion object {
        private const val COLLAPSED_MAX_LINES = 3
        /**
         * Expanded text still stops at this many lines, and with ellipsize null nothing marks the
         * cut.
         */
        private const val EXPANDED_MAX_LINES = 100

        fun collapsed(): TextViewState {
            return TextViewState(
                maxLines = COLLAPSED_MAX_LINES,
                ellipsize = TextUtils.TruncateAt.END,
                isSingleLine = false,
            )
        }

        fun expanded(): TextViewState {
            return TextViewState(
                maxLines = EXPANDED_MAX_LINES,
                ellipsize = null,
                isSingleLine = false,
            )
        }
    }
}
