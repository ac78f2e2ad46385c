/*
 * Turns color strings into Android ARGB ints. Strings starting with 0x or 0X are read as hex
 * numbers, and all others go to Color.parseColor. When useRgba is set, full-length inputs are
 * treated as RGBA and reordered to ARGB first.
 */
package com.torbedex.bridge.utils

import android.graphics.Color

object FWColorUtil {

    var useRgba: Boolean = false

    fun parseColor(color: String) : Int {
        if (color.startsWith("0x") || color.startsWith("0X"))
            return parseNumericColor(color = color)

        return parseHexColor(color = color)
    }

    fun parseHexColor(color: String): Int {
        // With useRgba, a nine-character string is read as #RRGGBBAA and rearranged to #AARRGGBB,
        // so #11223344 becomes #44112233. Other lengths pass through unchanged.
        return if (useRgba && (color.length == 9)) {
            val prefix = color.substring(0, 1)
            val alpha = color.substring(7, 9)
            val rgb = color.substring(1, 7)
            Color.parseColor("$prefix$alpha$rgb")
        } else {
            Color.parseColor(color)
        }
    }

    fun parseNumericColor(color: String): Int {
        return if (useRgba && (color.length == 10)) {
            val prefix = color.substring(0, 2)
            val alpha = color.substring(8, 10)
            val rgb = color.substring(2, 8)
            (prefix + alpha + rgb).substring(2).toLong(16).toInt()
        } else {
            // Parsing to Long before toInt lets eight-digit values above 7FFFFFFF parse, and they
            // then wrap to the signed ARGB int.
            color.substring(2).toLong(16).toInt()
        }
    }
}
