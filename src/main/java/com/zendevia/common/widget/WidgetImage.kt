package com.zendevia.common.widget

import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import java.io.Serializable

/** A custom icon for a widget button. */
data class WidgetImage(@DrawableRes val drawableRes: Int? = null, @ColorInt val tintColor: Int? = null) : Serializable

/** Shows [image] on this view, tinted with its colour where it has one; null keeps the view as it is. */
fun ImageView.setWidgetImage(image: WidgetImage?) {
    image?.drawableRes?.let(::setImageResource)
    image?.tintColor?.let(::setColorFilter)
}
