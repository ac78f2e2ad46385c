package com.zendevia.imageloading

import android.widget.ImageView
import androidx.annotation.DrawableRes

/** Loads an image from a URL into an ImageView. */
interface ImageLoader {
    fun load(url: String, imageView: ImageView, onSuccess: () -> Unit = {}, onError: () -> Unit = {})

    fun load(url: String, into: ImageView, @DrawableRes placeholder: Int, @DrawableRes error: Int)
}
