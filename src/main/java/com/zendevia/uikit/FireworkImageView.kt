/*
 * An image view that records the last URL asked of it and leaves loading to the given image
 * loader.
 */
package com.zendevia.uikit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view the SDK's image loader fills. */
class FireworkImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var url: String? = null
        private set

    /**
     * A null URL or a null loader loads nothing and leaves the current image.
     */
    fun load(url: String?, imageLoader: com.zendevia.imageloading.ImageLoader?) {
        this.url = url
        if (url != null) imageLoader?.load(url, this)
    }
}
