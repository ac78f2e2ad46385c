package com.zendevia.imageloading.firework

import android.content.Context
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.glide.GlideImageLoaderFactory

/** The SDK's default image loader: the Glide one. */
object FireworkImageLoaderFactory {
    fun createInstance(context: Context): ImageLoader = GlideImageLoaderFactory.createInstance(context)
}
