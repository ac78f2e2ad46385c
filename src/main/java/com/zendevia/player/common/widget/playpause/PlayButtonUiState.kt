/*
 * Holds what the play/pause button shows: its visibility, enabled flag and alpha, string and
 * drawable resource ids, and a colour value for the tint.
 */
package com.zendevia.player.common.widget.playpause

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal data class PlayButtonUiState(
    val isButtonVisible: Boolean,
    val isButtonEnabled: Boolean,
    val buttonAlpha: Float,
    @StringRes val buttonContentDescription: Int,
    @DrawableRes val buttonDrawableRes: Int,
    @ColorInt val buttonTintColor: Int,
)
