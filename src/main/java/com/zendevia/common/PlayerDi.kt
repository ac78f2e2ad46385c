/*
 * Registers the player bindings for a DI module configuration. One StartEventStateContainer is
 * bound with singleProvide, and two factory bindings for Player are told apart by qualifier: a
 * regular ExoPlayer and an IMA ad-supported one. Each factory pulls Context, the autoplay flag,
 * the cache flag, the cache size and the state container from the container through qualifier
 * keys. It reads the FwPlayerView from the parameters passed at creation, and the ad variant also
 * reads the ImaAdListener and an optional AdOption. A missing view or listener fails through
 * error() with an IllegalStateException. Both factories receive the same PlayerConfigProvider
 * object, which overrides nothing.
 */
package com.zendevia.common

import android.content.Context
import com.zendevia.common.ad.AdOption
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.PlayerConfigProvider
import com.zendevia.player.PlayerFactory
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer

/**
 * The ad timeout is derived from the optional AdOption: adsFetchTimeoutSeconds of 5 becomes
 * adsLoaderTimeoutMs of 5000, and no AdOption yields -1. Unlike the view and listener, a missing
 * AdOption raises no error. Audio focus is split between the two bindings: the regular player
 * passes handleAudioFocus false and the ad-supported player passes true. Boolean and Long keys use
 * javaObjectType so the lookup matches the boxed classes.
 */
internal val playerCoreScopedModule: DiModuleConfig = {
    val playerConfigProvider = object : PlayerConfigProvider {}

    singleProvide(StartEventStateContainer::class.java, "") { PlayerFactory.createStartEventStateContainer() }

    factoryProvide(
        Player::class.java,
        "REGULAR_EXO_PLAYER_QUALIFIER",
    ) { params ->
        PlayerFactory.create(
            context = provide(createKey("", Context::class.java), ParametersHolder()),
            display = params.getOrNull(FwPlayerView::class.java, "")
                ?: error("No value found for type ${FwPlayerView::class.java}"),
            autoplay = provide(
                createKey("AUTO_PLAY_ON_COMPLETE_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            ),
            cacheEnabled = provide(createKey("ENABLE_CACHE_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()),
            cacheSize = provide(
                createKey("MAX_CACHE_SIZE_IN_BYTE_QUALIFIER", Long::class.javaObjectType),
                ParametersHolder()
            ),
            handleAudioFocus = false,
            startEventStateContainer = provide(
                createKey("", StartEventStateContainer::class.java),
                ParametersHolder()
            ),
            playerConfigProvider = playerConfigProvider,
        )
    }

    factoryProvide(
        Player::class.java,
        "ADS_SUPPORTED_EXO_PLAYER_QUALIFIER",
    ) { params ->
        PlayerFactory.createImaAdSupported(
            context = provide(createKey("", Context::class.java), ParametersHolder()),
            display = params.getOrNull(FwPlayerView::class.java, "")
                ?: error("No value found for type ${FwPlayerView::class.java}"),
            autoplay = provide(
                createKey("AUTO_PLAY_ON_COMPLETE_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            ),
            cacheEnabled = provide(createKey("ENABLE_CACHE_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()),
            cacheSize = provide(
                createKey("MAX_CACHE_SIZE_IN_BYTE_QUALIFIER", Long::class.javaObjectType),
                ParametersHolder()
            ),
            adsLoaderTimeoutMs = params.getOrNull(AdOption::class.java)?.let { it.adsFetchTimeoutSeconds * 1000 } ?: -1,
            startEventStateContainer = provide(
                createKey("", StartEventStateContainer::class.java),
                ParametersHolder()
            ),
            imaAdListener = params.getOrNull(ImaAdListener::class.java, "")
                ?: error("No value found for type ${ImaAdListener::class.java}"),
            playerConfigProvider = playerConfigProvider,
            handleAudioFocus = true,
        )
    }
}
