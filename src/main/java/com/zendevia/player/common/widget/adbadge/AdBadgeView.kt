package com.zendevia.player.common.widget.adbadge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewAdBadgeBinding

/** The "Ad" badge on ad items and pages. */
class AdBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = FwPlayerCommonViewAdBadgeBinding.inflate(LayoutInflater.from(context), this, true)
    var scopeId: String? = null
        private set

    fun init(scopeId: String) {
        this.scopeId = scopeId
        visibility = VISIBLE
    }

    fun setText(text: CharSequence) {
        binding.adBadge.text = text
    }
}
