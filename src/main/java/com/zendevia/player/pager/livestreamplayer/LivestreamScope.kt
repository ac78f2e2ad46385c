/*
 * Builds the DI scope of one livestream page. A single channel connection for the livestream, over
 * a websocket client aimed at websocketUrl, sits beside status, chat, username, event and
 * replay-action sources and two view-model factories. Dependencies are resolved by type through
 * the get helper, and types not registered here, such as BasicFeedElementRepository and Context,
 * have to be supplied from outside this module.
 */
package com.zendevia.player.pager.livestreamplayer

import android.content.Context
import com.zendevia.common.feed.Livestream
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.channelconn.LivestreamChannelConnection
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.logger.LogcatLogger
import com.zendevia.logger.Logger
import com.zendevia.network.http.HttpClient
import com.zendevia.network.websocket.internal.client.WebSocketClient
import com.zendevia.network.websocket.internal.connector.WebSocketConnector
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamViewModel
import com.zendevia.player.pager.livestreamplayer.internal.channel.DefaultChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.channel.DefaultUsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.channel.LivestreamEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojiViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Resolves T by its class and qualifier with no parameters, so a bare get() takes its type from
 * the expected parameter.
 */
internal inline fun <reified T> DiModule.get(qualifier: String = ""): T = provide(createKey(qualifier, T::class.java), ParametersHolder())

/** The websocket endpoint: the `zendevia.websocket.url` system property, else the `fw_livestream_player__websocket_url` string. */
internal fun websocketUrl(context: Context): String =
    System.getProperty("zendevia.websocket.url") ?: context.getString(R.string.fw_livestream_player__websocket_url)

/** The scope of one livestream: its channel on the websocket, what comes over it, and its view models. */
internal fun livestreamScope(livestreamId: String): DiScope = DefaultDiScope().apply {
    module {
        singleProvide(Logger::class.java) { LogcatLogger() }
        // The livestream id, also available under the qualifier embedInstanceId.
        singleProvide(String::class.java, "embedInstanceId") { livestreamId }
        // The element with this id must be a Livestream, or the cast throws when this is first
        // requested.
        singleProvide(Livestream::class.java) { get<BasicFeedElementRepository>().getFeedElementById(livestreamId) as Livestream }
        // One connection per livestream scope. The Context needed for the URL lookup is resolved
        // from the scope.
        singleProvide(LivestreamChannelConnection::class.java) {
            LivestreamChannelConnection(livestreamId, WebSocketClient(WebSocketConnector(websocketUrl(get()))))
        }
        // Each of these is a single instance built from one dependency resolved by its
        // constructor's parameter type.
        singleProvide(LivestreamStatusDataSource::class.java) { LivestreamStatusDataSource(get()) }
        singleProvide(ChatMessagesRepository::class.java) { DefaultChatMessagesRepository(get()) }
        singleProvide(UsernameRepository::class.java) { DefaultUsernameRepository(get()) }
        singleProvide(LivestreamEventsRepository::class.java) { LivestreamEventsRepository(get()) }
        // The replay-actions repository has its own HTTP client and the livestream id.
        singleProvide(LivestreamReplayActionsRepository::class.java) { LivestreamReplayActionsRepository(livestreamId, HttpClient(get())) }
        // A new use case on each request, built with the livestream id, a resolved dependency and
        // a LivestreamLogger.
        factoryProvide(UpdateUsernameUseCase::class.java) { UpdateUsernameUseCase(livestreamId, get(), LivestreamLogger(get())) }
        // The livestream's page is gone with its view model: its channel is left (and the socket closed with the last one).
        viewModel {
            LivestreamViewModel(livestreamId, get(), get(), get()).apply {
                // Resolved once here, so the closeable leaves the same channel that the scope's
                // singles use.
                val connection = get<LivestreamChannelConnection>()
                // leave() is suspending, so it is launched in a new IO scope that is not tied to
                // the view model, and clearing the view model does not cancel it.
                addCloseable { CoroutineScope(Dispatchers.IO).launch { connection.leave() } }
            }
        }
        viewModel { EmojiViewModel(get(), get()) }
    }
}
