/*
 * A frame layout that inflates its title binding into itself and shows the text passed to
 * setTitle.
 */
package com.zendevia.player.common.widget.title

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.zendevia.player.common.databinding.FwPlayerCommonViewTitleBinding

internal class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * The third argument attaches the inflated layout as this view's child.
     */
    private val binding = FwPlayerCommonViewTitleBinding.inflate(LayoutInflater.from(context), this, true)

    fun setTitle(title: String) {
        binding.title.text = title
    }
}
