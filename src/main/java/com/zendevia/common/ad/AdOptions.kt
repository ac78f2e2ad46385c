/*
 * Holds serializable ad settings that can only be made through their builders, because the
 * constructors are private.
 */
package com.zendevia.common.ad

import androidx.annotation.ColorInt
import java.io.Serializable

/** Ads in the player: a VAST tag for IMA ads before videos. */
class AdOption private constructor(val imaAdTagUrl: String?, val adsFetchTimeoutSeconds: Int) : Serializable {
    class Builder {
        private var imaAdTagUrl: String? = null
        /**
         * The ad fetch timeout is 10 seconds unless the builder sets another value.
         */
        private var adsFetchTimeoutSeconds = 10
        /**
         * Each setter returns the builder so calls can be chained, and passing null clears the
         * value.
         */
        fun imaAdTagUrl(imaAdTagUrl: String?) = apply { this.imaAdTagUrl = imaAdTagUrl }
        fun adsFetchTimeoutSeconds(adsFetchTimeoutSeconds: Int) = apply { this.adsFetchTimeoutSeconds = adsFetchTimeoutSeconds }
        /**
         * Copies the builder's current values, so later builder calls do not change an option that
         * was already built.
         */
        fun build() = AdOption(imaAdTagUrl, adsFetchTimeoutSeconds)
    }
}

/** The "Ad" badge on ad items. */
class AdBadgeOption private constructor(val badgeText: String?, @ColorInt val badgeTextColor: Int?, @ColorInt val badgeBackgroundColor: Int?) : Serializable {
    class Builder {
        private var badgeText: String? = null
        private var badgeTextColor: Int? = null
        /**
         * All badge fields default to null, so the text and both colours stay unset unless given.
         */
        private var badgeBackgroundColor: Int? = null
        fun badgeText(badgeText: String?) = apply { this.badgeText = badgeText }
        fun badgeTextColor(@ColorInt color: Int?) = apply { badgeTextColor = color }
        fun badgeBackgroundColor(@ColorInt color: Int?) = apply { badgeBackgroundColor = color }
        fun build() = AdBadgeOption(badgeText, badgeTextColor, badgeBackgroundColor)
    }
}
