/*
 * Adds a nested-lambda syntax on top of the option Builders: viewOptions creates a
 * ViewOptions.Builder, runs the lambda with it as receiver and builds. Each inner function follows
 * the same pattern one level down. It makes a fresh sub-Builder, applies the lambda to it, builds,
 * and hands the result to the parent Builder's setter. Nesting therefore mirrors the option tree
 * from ViewOptions to PlayerOption to PlayerUiOption to its button and detail options.
 */
package com.zendevia.viewoptions

import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdOption
import com.zendevia.common.player.CloseButtonOption
import com.zendevia.common.player.MuteButtonOption
import com.zendevia.common.player.PlaybackButtonOption
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.common.player.VideoDetailsOption

fun ViewOptions.Builder.layoutOptions(lambda: LayoutOption.Builder.() -> Unit) {
    this.layoutOption(LayoutOption.Builder().apply(lambda).build())
}

/**
 * Starts from an empty Builder rather than the current option, so calling a block twice replaces
 * the first result. For example, titleOptions { feedTitleTextSize(14) } followed by titleOptions {
 * showFeedTitle(false) } leaves feedTitleTextSize null. These functions return Unit, so unlike the
 * setters they cannot be chained.
 */
fun ViewOptions.Builder.titleOptions(lambda: TitleOption.Builder.() -> Unit) {
    this.titleOption(TitleOption.Builder().apply(lambda).build())
}

fun ViewOptions.Builder.playerOptions(lambda: PlayerOption.Builder.() -> Unit) {
    this.playerOption(PlayerOption.Builder().apply(lambda).build())
}

fun PlayerOption.Builder.playerUiOptions(lambda: PlayerUiOption.Builder.() -> Unit) {
    this.playerUiOption(PlayerUiOption.Builder().apply(lambda).build())
}

fun PlayerUiOption.Builder.playerDetailOptions(lambda: VideoDetailsOption.Builder.() -> Unit) {
    this.videoDetailsOption(VideoDetailsOption.Builder().apply(lambda).build())
}

fun PlayerUiOption.Builder.muteButtonOptions(lambda: MuteButtonOption.Builder.() -> Unit) {
    this.muteButtonOption(MuteButtonOption.Builder().apply(lambda).build())
}

fun PlayerUiOption.Builder.closeButtonOptions(lambda: CloseButtonOption.Builder.() -> Unit) {
    this.closeButtonOption(CloseButtonOption.Builder().apply(lambda).build())
}

fun PlayerUiOption.Builder.playbackButtonOptions(lambda: PlaybackButtonOption.Builder.() -> Unit) {
    this.playbackButtonOption(PlaybackButtonOption.Builder().apply(lambda).build())
}

fun ViewOptions.Builder.ctaOptions(lambda: CtaOption.Builder.() -> Unit) {
    this.ctaOption(CtaOption.Builder().apply(lambda).build())
}

fun ViewOptions.Builder.adOptions(lambda: AdOption.Builder.() -> Unit) {
    this.adOption(AdOption.Builder().apply(lambda).build())
}

fun ViewOptions.Builder.adBadgeOptions(lambda: AdBadgeOption.Builder.() -> Unit) {
    this.adBadgeOption(AdBadgeOption.Builder().apply(lambda).build())
}

fun ViewOptions.Builder.baseOptions(lambda: BaseOption.Builder.() -> Unit) {
    this.baseOption(BaseOption.Builder().apply(lambda).build())
}

fun viewOptions(lambda: ViewOptions.Builder.() -> Unit): ViewOptions {
    return ViewOptions.Builder().apply(lambda).build()
}
