package com.zendevia.player.pager.videoplayer

import com.zendevia.common.feed.Video
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.network.http.HttpClientConfigProvider
import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.shopping.internal.ShoppingImpl
import com.zendevia.shopping.internal.shared.ShoppingSharedViewModel
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import java.util.UUID

/**
 * The scope of one video page (its parent, the pager's scope, is bound when the page is created):
 * the page's view model for the video passed as parameter, its play id, the subtitle helper, the
 * video's interactions (polls, questions) and the page's shared shopping state.
 */
internal fun videoPlayerFeatureScope(videoId: String, version: VideoPlayerVersion): DiScope = DefaultDiScope().apply {
    module {
        singleProvide(String::class.java, "playId") { "$videoId-$version-${UUID.randomUUID()}" }
        singleProvide(SubtitleHelper::class.java) {
            val shared = provide(createKey("", PlayerSharedViewModel::class.java), ParametersHolder())
            SubtitleHelper { shared.subtitleLanguage }
        }
        singleProvide(InteractionsApi::class.java) {
            InteractionsApi(provide(createKey("", HttpClientConfigProvider::class.java), ParametersHolder()), videoId)
        }
        singleProvide(ShoppingSharedViewModel::class.java) {
            ShoppingSharedViewModel(provide(createKey("", ShoppingImpl::class.java), ParametersHolder()))
        }
        viewModel { params -> VideoPlayerViewModel(params.getOrNull(Video::class.java) ?: error("No video for $videoId")) }
    }
}
