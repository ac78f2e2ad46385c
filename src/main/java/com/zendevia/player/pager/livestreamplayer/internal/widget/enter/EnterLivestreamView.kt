/*
 * A frame layout that inflates the enter-livestream layout into itself on construction and adds no
 * further behavior.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.enter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerEnterLivestreamBinding

internal class EnterLivestreamView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    init {
        // Passing true for attachToParent adds the inflated views as children of this layout, and
        // the returned binding is discarded.
        FwLivestreamPlayerEnterLivestreamBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )
    }
}
