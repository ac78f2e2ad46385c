/*
 * Frame layout that inflates the badge layout into itself and shows the live child, the replay
 * child or neither, according to a badge type.
 */
package com.zendevia.player.common.widget.livebadge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible

import com.zendevia.player.common.databinding.FwPlayerCommonViewLiveBadgeBinding

internal class LiveBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val binding =
        FwPlayerCommonViewLiveBadgeBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Each child is visible only for its own type, so None hides both and every call fully
     * replaces the previous state.
     */
    fun setBadgeType(type: BadgeType) {
        binding.fwPlayerCommonLive.isVisible = type == BadgeType.Live
        binding.fwPlayerCommonReplay.isVisible = type == BadgeType.Replay
    }

    internal enum class BadgeType {
        Live,
        Replay,
        None
    }
}
