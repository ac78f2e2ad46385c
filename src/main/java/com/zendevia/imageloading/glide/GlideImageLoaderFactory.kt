/*
 * Builds an ImageLoader that hands every load to Glide. It is bound to the application context, so
 * requests follow the application's lifecycle rather than a screen's.
 */
package com.zendevia.imageloading.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zendevia.imageloading.ImageLoader

/** An ImageLoader over Glide. */
object GlideImageLoaderFactory {
    /**
     * Marked JvmStatic so Java code can call it as a static method on the object.
     */
    @JvmStatic
    fun createInstance(context: Context): ImageLoader = GlideImageLoader(context.applicationContext)

    private class GlideImageLoader(private val context: Context) : ImageLoader {
        override fun load(url: String, imageView: ImageView, onSuccess: () -> Unit, onError: () -> Unit) {
            Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
                // Returning false lets Glide go on as if no listener were set, so it applies its
                // own failure or success handling. The callbacks only signal the outcome.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) =
                    false.also { onError() }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) =
                    false.also { onSuccess() }
            }).into(imageView)
        }

        // Shows the placeholder while loading and the error drawable on failure, and gives no
        // callbacks.
        override fun load(url: String, into: ImageView, placeholder: Int, error: Int) {
            Glide.with(context).load(url).placeholder(placeholder).error(error).into(into)
        }
    }
}
