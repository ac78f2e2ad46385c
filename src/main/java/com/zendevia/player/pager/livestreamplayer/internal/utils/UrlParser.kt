/*
 * Scans a fixed text with one regex and lists every URL match with its character offsets, in text
 * order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import java.util.regex.Pattern

class UrlParser(val text: String) {

    companion object {
        /**
         * The last character class omits . , ; : ! ? so trailing punctuation is left out of a
         * match.
         */
        private const val URL_REGEX = "\\b(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]"
    }

    fun getAllUrlsTextPositions(): List<UrlTextPositionResult> {
        val urlTextPositions = mutableListOf<UrlTextPositionResult>()

        val pattern = Pattern.compile(URL_REGEX)
        val matcher = pattern.matcher(text)

        while (matcher.find()) {
            val url = matcher.group()
            val startIndex = matcher.start()
            val endIndex = matcher.end()

            urlTextPositions.add(UrlTextPositionResult(url, startIndex, endIndex))
        }

        return urlTextPositions
    }

    data class UrlTextPositionResult(
        val url: String,
        val startIndex: Int,
        val endIndex: Int
    )

}
