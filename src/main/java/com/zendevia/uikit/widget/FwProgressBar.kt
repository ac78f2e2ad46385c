/*
 * Progress bar that loads library drawables for both the indeterminate and the determinate modes,
 * and can tint the indeterminate one from an XML attribute.
 */
package com.zendevia.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.appcompat.content.res.AppCompatResources
import com.zendevia.uikit.R

class FwProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

    init {
        indeterminateDrawable = AppCompatResources.getDrawable(context, R.drawable.fw__ic_progress_bar)
        progressDrawable = AppCompatResources.getDrawable(context, R.drawable.fw__ic_horizontal_progress_bar)

        // Attributes are read only when the view is inflated from XML. A color of 0, the default,
        // is treated as unset, so a fully transparent tint cannot be set this way.
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.FwProgressBar).apply {
                getColor(R.styleable.FwProgressBar_fw__indeterminate_progress_color, 0)
                    .takeIf { color -> color != 0 }.let { color ->
                        color?.let {
                            setIndeterminateProgressColor(it)
                        }
                    }
                recycle()
            }
        }
    }

    fun setIndeterminateProgressColor(color: Int) {
        indeterminateDrawable.setTint(color)
    }
}
