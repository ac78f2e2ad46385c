package com.zendevia.player.common

import android.content.Context
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.Livestream
import com.zendevia.di.common.DiParameter
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.layout.FwPlayerView

/**
 * Makes the players of a pager's pages through the DI (playerCoreScopedModule) and keeps one per
 * element id: asking again for an id releases the player made before for it.
 */
open class PlayerOrchestrator(private val scope: DiScope) {
    private val players = mutableMapOf<String, Player>()

    fun getNewRegularPlayer(id: String, view: FwPlayerView): Player =
        newPlayer(id, "REGULAR_EXO_PLAYER_QUALIFIER", listOf(DiParameter(view)))

    /** An ads-supported player; the view options' ad option (its ads fetch timeout) goes with it. */
    fun getNewAdsSupportedPlayer(id: String, imaAdListener: ImaAdListener, view: FwPlayerView): Player =
        newPlayer(id, "ADS_SUPPORTED_EXO_PLAYER_QUALIFIER", listOf(DiParameter(view), DiParameter(imaAdListener),
            DiParameter(scope.provideOrNull(createKey("", AdOption::class.java), ParametersHolder()))))

    /** The live engine of [livestream], from the livestream player module (MissingModule when none is registered). */
    suspend fun getLivestreamPlayer(livestream: Livestream): LivestreamPlayerFactoryResult {
        val factory = scope.provideOrNull(createKey("", LivestreamPlayerFactory::class.java), ParametersHolder())
            ?: return LivestreamPlayerFactoryResult.Error.MissingModule
        return factory.create(scope.provide(createKey("", Context::class.java), ParametersHolder()), livestream)
    }

    fun getPlayer(id: String): Player? = players[id]

    fun releaseAll() {
        players.values.forEach { it.release() }
        players.clear()
    }

    private fun newPlayer(id: String, qualifier: String, parameters: List<DiParameter>): Player {
        players.remove(id)?.release()
        return scope.provide(createKey(qualifier, Player::class.java), ParametersHolder(parameters)).also { players[id] = it }
    }
}
