package com.zendevia.ads.player

import com.zendevia.ads.player.ima.internal.CoveringFragmentState
import com.zendevia.ads.player.ima.internal.FullscreenState
import com.zendevia.ads.player.ima.internal.ImaViewModel
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorReporter
import com.zendevia.logger.LogcatLogger
import com.zendevia.logger.Logger
import com.zendevia.network.http.HttpClientConfigProvider
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.shopping.internal.ShoppingImpl
import com.zendevia.shopping.internal.shared.ShoppingSharedViewModel

/**
 * The scope of the ad page for the before-video ad [videoId] (its parent, the pager's scope, is
 * bound when the page is created): its view model, error reporter and logger, and what its widgets
 * need (the interactions of the video the ad precedes, the shared shopping state).
 */
internal fun imaAdsPlayerFeatureScope(videoId: String): DiScope = DefaultDiScope().apply {
    module {
        viewModel { params ->
            val compact = provide(createKey("", StoryBlockCompactStateProvider::class.java), ParametersHolder())
            ImaViewModel(
                params.getOrNull(BeforeVideoAd::class.java) ?: error("No ad for $videoId"),
                FullscreenState { !compact.isInCompactStoryBlockView },
                compact,
                CoveringFragmentState { false },
            )
        }
        singleProvide(FwErrorReporter::class.java) { FwErrorReporter { LogcatLogger("FwAds").e("ad page error: $it") } }
        singleProvide(Logger::class.java, "REMOTE_LOGGER_QUALIFIER") { LogcatLogger("FwAds") }
        singleProvide(InteractionsApi::class.java) {
            InteractionsApi(provide(createKey("", HttpClientConfigProvider::class.java), ParametersHolder()), videoId.removePrefix("ad-"))
        }
        singleProvide(ShoppingSharedViewModel::class.java) {
            ShoppingSharedViewModel(provide(createKey("", ShoppingImpl::class.java), ParametersHolder()))
        }
    }
}
