/*
 * Groups seven sub-option objects into one immutable ViewOptions, built through a nested Builder
 * because the constructor is private. The Builder starts every slot with the result of that
 * sub-option's own empty Builder, so build always yields a complete object even when no setter
 * ran. Each setter replaces its whole slot, so the last call for a slot wins and nothing is
 * merged.
 */
package com.zendevia.viewoptions

import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.FeedResource

class ViewOptions private constructor(
    val layoutOption: LayoutOption = LayoutOption.Builder().build(),
    val titleOption: TitleOption = TitleOption.Builder().build(),
    val playerOption: PlayerOption = PlayerOption.Builder().build(),
    val ctaOption: CtaOption = CtaOption.Builder().build(),
    val adOption: AdOption = AdOption.Builder().build(),
    val adBadgeOption: AdBadgeOption = AdBadgeOption.Builder().build(),
    val baseOption: BaseOption = BaseOption.Builder().build()
) {
    class Builder {
        /**
         * These defaults are evaluated once per Builder, when it is constructed, not on each build
         * call, so repeated build calls on one Builder pass the same sub-option objects.
         */
        private var layoutOption: LayoutOption = LayoutOption.Builder().build()
        private var titleOption: TitleOption = TitleOption.Builder().build()
        private var playerOption: PlayerOption = PlayerOption.Builder().build()
        private var ctaOption: CtaOption = CtaOption.Builder().build()
        private var adOption: AdOption = AdOption.Builder().build()
        private var adBadgeOption: AdBadgeOption = AdBadgeOption.Builder().build()
        private var baseOption: BaseOption = BaseOption.Builder().build()

        fun layoutOption(layoutOption: LayoutOption) = apply {
            this.layoutOption = layoutOption
        }

        fun titleOption(titleOption: TitleOption) = apply {
            this.titleOption = titleOption
        }

        fun playerOption(playerOption: PlayerOption) = apply {
            this.playerOption = playerOption
        }

        fun ctaOption(ctaOption: CtaOption) = apply {
            this.ctaOption = ctaOption
        }

        fun adOption(adOption: AdOption) = apply {
            this.adOption = adOption
        }

        fun adBadgeOption(adBadgeOption: AdBadgeOption) = apply {
            this.adBadgeOption = adBadgeOption
        }

        fun baseOption(baseOption: BaseOption) = apply {
            this.baseOption = baseOption
        }

        fun build() = ViewOptions(
            layoutOption = layoutOption,
            titleOption = titleOption,
            playerOption = playerOption,
            ctaOption = ctaOption,
            adOption = adOption,
            adBadgeOption = adBadgeOption,
            baseOption = baseOption
        )
    }

    /**
     * Holds a value the Builder and constructor do not read. Callers reach it as
     * ViewOptions.DEFAULT_FEED_RESOURCE.
     */
    companion object {
        val DEFAULT_FEED_RESOURCE = FeedResource.Discovery
    }
}
