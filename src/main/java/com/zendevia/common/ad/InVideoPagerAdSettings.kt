package com.zendevia.common.ad

/** The ads a player pager inserts, as settings give them. */
sealed interface InVideoPagerAdSettings {
    val offset: Int
    val interval: Int

    sealed interface Interstitial : InVideoPagerAdSettings {
        data class Fwai(val adTag: String, override val offset: Int = 0, override val interval: Int = 0) : Interstitial
        data class Ima(val adTag: String, override val offset: Int = 0, override val interval: Int = 0) : Interstitial
    }

    /** An IMA ad before the video the pager opens at; interstitials may follow. */
    data class PreRollIma(
        val adTag: String,
        val interstitialAdSettings: Interstitial? = null,
        override val offset: Int = 0,
        override val interval: Int = 0,
    ) : InVideoPagerAdSettings
}

data class EffectiveAdSettings(val inVideoPagerAdSettings: InVideoPagerAdSettings?)
