package utils

import androidx.compose.ui.graphics.Color

object ColorPalette {
    /** "#rrggbb" or "#aarrggbb" as a colour. */
    fun hexToColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

    /** The same colour with its red, green and blue scaled down by a fifth. */
    fun darken(color: Color): Color = color.copy(red = color.red * 0.8f, green = color.green * 0.8f, blue = color.blue * 0.8f)
}
