package com.zendevia.common.widget

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import java.io.Serializable

/** A custom icon for a widget button. */
data class WidgetImage(@DrawableRes val drawableRes: Int? = null, @ColorInt val tintColor: Int? = null) : Serializable
