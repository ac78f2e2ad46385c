package com.zendevia.player.common.widget.adbadge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScopes
import com.zendevia.player.common.databinding.FwPlayerCommonViewAdBadgeBinding

/** The "Ad" badge on ad items and pages. */
class AdBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = FwPlayerCommonViewAdBadgeBinding.inflate(LayoutInflater.from(context), this, true)
    var scopeId: String? = null
        private set

    /** Shows the badge with the text and colours that the view options' ad badge (from the scope [scopeId]) gives. */
    fun init(scopeId: String) {
        this.scopeId = scopeId
        visibility = VISIBLE
        val option = DiScopes.bound[scopeId]?.provideOrNull(createKey("", AdBadgeOption::class.java), ParametersHolder()) ?: return
        option.badgeText?.let(::setText)
        option.badgeTextColor?.let(binding.adBadge::setTextColor)
        option.badgeBackgroundColor?.let(binding.adBadge::setBackgroundColor)
    }

    fun setText(text: CharSequence) {
        binding.adBadge.text = text
    }
}
