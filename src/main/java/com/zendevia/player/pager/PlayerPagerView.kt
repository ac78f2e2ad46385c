/*
 * A frame holding a vertical ViewPager2, exposed as pager, and a progress indicator that
 * showLoading toggles. An orientation helper is attached to the pager while the view is in a
 * window and detached when it leaves.
 */
package com.zendevia.player.pager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.player.common.widget.OrientationAwareViewPager2Helper
import com.zendevia.player.pager.databinding.FwPlayerPagerWidgetVideoPagerBinding

/** The vertical pager of the player, with its loader. */
class PlayerPagerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = FwPlayerPagerWidgetVideoPagerBinding.inflate(LayoutInflater.from(context), this, true)
    private val orientationHelper = OrientationAwareViewPager2Helper()
    val pager: ViewPager2 get() = binding.pager

    init {
        binding.pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        // Keeps one page created on each side of the current page.
        binding.pager.offscreenPageLimit = 1
    }

    fun showLoading(loading: Boolean) {
        binding.progress.isVisible = loading
    }

    /**
     * Attach and detach are paired, so the helper holds the pager only while this view is
     * attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        orientationHelper.attachTo(binding.pager)
    }

    override fun onDetachedFromWindow() {
        orientationHelper.detach()
        super.onDetachedFromWindow()
    }
}
