/*
 * Runs Robolectric tests that check how livestream repositories and view models, resolved from
 * per-livestream DI scopes, talk to a local LivestreamChannelServer and, for status and replay, a
 * VideoSdkServer. Each test seeds server state, builds a scope with livestream(), resolves objects
 * with get or viewModel, and then uses await to poll the resulting flows or the server's recorded
 * traffic. Every scope built is kept in scopes, and flows read through record run in collectors.
 * stop cancels those collectors, leaves each scope's channel connection, clears the properties and
 * closes the server. The websocket property must be set in start before any scope is built.
 */
package com.zendevia.player.pager.livestreamplayer

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.FeedRepository
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamViewModel
import com.zendevia.player.pager.livestreamplayer.internal.channel.LivestreamEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojiViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.SendHeartResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameObserver
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ObserveViewerCountResult
import com.zendevia.server.LivestreamChannelServer
import com.zendevia.server.VideoSdkServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The runner provides the shadowed main Looper that await drains on each poll.
 */
@RunWith(RobolectricTestRunner::class)
class LivestreamChannelTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh server with its
     * own state, received messages and viewer counts.
     */
    private val channels = LivestreamChannelServer()
    /**
     * Holds the scopes from livestream() and the one built directly in the viewer-count test, so
     * stop can leave each of their connections.
     */
    private val scopes = mutableListOf<DiScope>()
    /**
     * Collectors launched by record run here on Default threads, outside the test's runBlocking,
     * until stop cancels them.
     */
    private val collectors = CoroutineScope(Dispatchers.Default)

    @Before
    fun start() {
        // Set before the test body builds any scope.
        System.setProperty("zendevia.websocket.url", channels.url)
    }

    @After
    fun stop() {
        // Collection stops first, so no recorded list keeps growing while connections are left.
        collectors.cancel()
        // leave is a suspend call, so it runs under runBlocking once for each scope.
        scopes.forEach { runBlocking { it.get<com.zendevia.channelconn.LivestreamChannelConnection>().leave() } }
        System.clearProperty("zendevia.websocket.url")
        // Only the status and replay tests set this property; clearing a property that was never
        // set does nothing.
        System.clearProperty("zendevia.api.base_url")
        channels.close()
    }

    /**
     * Resolves by class with an empty qualifier and no parameters; reified keeps T's class at
     * runtime.
     */
    private inline fun <reified T> DiScope.get(): T = provide(createKey("", T::class.java), ParametersHolder())

    /**
     * The binding stored under the view model's class is a ViewModelProvider.Factory, so the
     * result is cast through Any and create builds the model directly, with no ViewModelStore
     * involved.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified VM : ViewModel> DiScope.viewModel(): VM =
        (get<VM>() as Any as ViewModelProvider.Factory).create(VM::class.java)

    /**
     * Binds the new scope to parent, which defaults to GlobalDiScope; the status test passes its
     * pager scope, which supplies BasicFeedElementRepository.
     */
    private fun livestream(id: String, parent: DiScope = GlobalDiScope) = livestreamScope(id).also { parent.bind(it); scopes.add(it) }

    /**
     * Polls condition for up to 10 s. A condition that is already true returns at once; otherwise
     * each round drains main-thread work and then sleeps 20 ms, so background socket and coroutine
     * work can progress.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Fails with the given label on the first check after the deadline has passed.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A CopyOnWriteArrayList is used because Default threads append while the test thread reads.
     * UNDISPATCHED starts collecting in the caller up to its first suspension, so values emitted
     * right after record returns are not missed.
     */
    private fun <T> Flow<T>.record(): List<T> =
        CopyOnWriteArrayList<T>().also { list -> collectors.launch(start = CoroutineStart.UNDISPATCHED) { collect { list.add(it) } } }

    @Test
    fun chatMessagesGoBothWaysOverTheChannelWithEmojiAndPinnedMessage() = runBlocking {
        // Seeds a pinned message and one host message before joining, so both arrive with the join
        // rather than as broadcasts.
        channels.state("livestream:l1").put("pinned_message", "Welcome!")
            .getJSONArray("messages").put(JSONObject().put("id", "h1").put("username", "Host").put("user_type", "host").put("text", "Hello").put("elapsed_time", 1.5))
        val scope = livestream("l1")
        val chat = scope.get<ChatMessagesRepository>()
        await("history") { chat.chatMessagesFlow.value.isNotEmpty() }
        assertEquals(ChatUserType.HOST, chat.chatMessagesFlow.value.single().userType)
        assertEquals(PinMessage.Pinned("Welcome!"), chat.pinMessageFlow.value)

        assertSame(SendChatMessageResult.Success.INSTANCE, chat.sendChatMessage("Nice phone"))
        await("own message") { chat.chatMessagesFlow.value.size == 2 }
        val mine = chat.chatMessagesFlow.value.last()
        assertEquals("Nice phone" to ChatUserType.VIEWER, mine.messageText to mine.userType)
        assertTrue(mine.username.startsWith("guest-"))
        // A whitespace-only text is refused, and nothing is sent.
        assertSame(SendChatMessageResult.Failed.EmptyChatMessageError.INSTANCE, chat.sendChatMessage("   "))

        val emoji = scope.viewModel<EmojiViewModel>()
        val actions = emoji.actionFlow.record()
        // An empty emoji triggers ShowEmptyMessageError and is not sent, so the server receives
        // only two new_message texts.
        emoji.onSendClicked("")
        emoji.onSendClicked("👏")
        await("emoji") { chat.chatMessagesFlow.value.size == 3 }
        await("empty message error") { actions == listOf(EmojiViewModel.Action.ShowEmptyMessageError) }
        assertEquals(listOf("Nice phone", "👏"), channels.received.filter { it.event == "new_message" }.map { it.payload.getString("text") })

        // unpin_message needs no payload; pin_message carries the new text.
        channels.broadcast("livestream:l1", "unpin_message")
        await("unpinned") { chat.pinMessageFlow.value == PinMessage.Unpinned }
        channels.broadcast("livestream:l1", "pin_message", JSONObject().put("text", "Sale at 8"))
        await("pinned") { chat.pinMessageFlow.value == PinMessage.Pinned("Sale at 8") }
    }

    @Test
    fun theUsernameIsUpdatedOnTheServerAndAnEmptyOneIsRefused() = runBlocking {
        val scope = livestream("l2")
        val update = scope.get<UpdateUsernameUseCase>()
        // A blank name is refused before anything is sent, as the check on received confirms.
        assertSame(UpdateUsernameUseCase.Result.Failed.EmptyUsernameError, update("  "))
        assertTrue(channels.received.none { it.event == "update_username" })

        // " Ann " is trimmed to "Ann", which the repository, the global observer and the next chat
        // message all carry.
        assertSame(UpdateUsernameUseCase.Result.Success, update(" Ann "))
        assertEquals("Ann", scope.get<UsernameRepository>().usernameStateFlow.value)
        assertEquals("Ann", UpdateUsernameObserver.updateUsernameFlow.value.updatedUsername)
        scope.get<ChatMessagesRepository>().sendChatMessage("hi")
        // l2's history starts empty, so the message just sent is index 0.
        assertEquals("Ann", channels.state("livestream:l2").getJSONArray("messages").getJSONObject(0).getString("username"))

        // A name pushed by the server is reported through usernameEventStateFlow, not
        // usernameStateFlow.
        channels.broadcast("livestream:l2", "username", JSONObject().put("username", "Ann B"))
        await("renamed") { scope.get<UsernameRepository>().usernameEventStateFlow.value.username == "Ann B" }
    }

    @Test
    fun viewerCountAnnouncementsHeartsAndProductHighlightsFollowTheChannel() = runBlocking {
        // The seeded state arrives on join as the first value of each flow; the products arrive as
        // Reset events.
        channels.state("livestream:l3").put("announcement", "Starting soon")
            .put("highlighted_products", JSONArray().put(JSONObject().put("id", "p1")))
            .put("sold_out_products", JSONArray().put(JSONObject().put("id", "p2")))
        val events = livestream("l3").get<LivestreamEventsRepository>()
        // The cast assumes the server is up; if it is down, observeViewerCount returns Failed, as
        // the last channel test shows.
        val counts = (events.observeViewerCount() as ObserveViewerCountResult.Success).viewerCountFlow.record()
        val announcements = events.announcementFlow.record()
        val highlights = events.highlightProductEvents.record()
        val soldOut = events.soldOutProductEvents.record()
        await("join state") { counts.isNotEmpty() && announcements.isNotEmpty() && highlights.isNotEmpty() && soldOut.isNotEmpty() }
        // 1 because this scope is the channel's only viewer so far.
        assertEquals(1, counts.first())
        assertEquals("Starting soon", announcements.first())
        assertEquals(HighlightProductEvent.Reset(listOf(LivestreamProduct("p1"))), highlights.first())
        assertEquals(SoldOutProductEvent.Reset(listOf(LivestreamProduct("p2"))), soldOut.first())

        // A second scope for the same livestream id counts as a second viewer.
        val other = livestreamScope("l3").also { GlobalDiScope.bind(it); scopes.add(it) }
        // Resolving ChatMessagesRepository is enough for the count to reach 2.
        other.get<ChatMessagesRepository>()
        await("second viewer") { counts.last() == 2 }

        channels.broadcast("livestream:l3", "announcement", JSONObject().put("text", ""))
        val p3 = JSONObject().put("id", "p3")
        channels.broadcast("livestream:l3", "highlight_products", JSONObject().put("products", JSONArray().put(p3)))
        channels.broadcast("livestream:l3", "unhighlight_products", JSONObject().put("products", JSONArray().put(p3).put(JSONObject().put("id", "p1"))))
        channels.broadcast("livestream:l3", "product_sold_out", JSONObject().put("product", p3))
        channels.broadcast("livestream:l3", "product_available", JSONObject().put("product", JSONObject().put("id", "p2")))
        // Expected sizes: announcements 2 (the seed and the null); highlights 3 (Reset,
        // Highlighted, UnHighlighted); sold-out 3 (Reset, Disabled for p3, Enabled for p2).
        await("events") { announcements.size == 2 && highlights.size == 3 && soldOut.size == 3 }
        assertEquals(null, announcements.last())
        assertEquals(HighlightProductEvent.SingleProduct.Highlighted(LivestreamProduct("p3")), highlights[1])
        // A multi-product unhighlight keeps the order of the broadcast list, p3 then p1.
        assertEquals(HighlightProductEvent.MultipleProduct.UnHighlighted(listOf(LivestreamProduct("p3"), LivestreamProduct("p1"))), highlights[2])
        assertEquals(listOf(SoldOutProductEvent.SingleProduct.Disabled(LivestreamProduct("p3")), SoldOutProductEvent.SingleProduct.Enabled(LivestreamProduct("p2"))), soldOut.drop(1))

        assertSame(SendHeartResult.Success, events.sendHeart())
        assertSame(SendHeartResult.Success, events.sendHeart())
        // The server counts each heart, so two sends make 2.
        assertEquals(2, channels.state("livestream:l3").getInt("hearts"))
    }

    @Test
    fun withoutTheChannelServerSendingFailsAsAConnectionError() = runBlocking {
        // With the server closed before the scope is built, the send, viewer-count and heart calls
        // each return a failure result instead of throwing.
        channels.close()
        val scope = livestream("l4")
        assertSame(SendChatMessageResult.Failed.ConnectionError.INSTANCE, scope.get<ChatMessagesRepository>().sendChatMessage("hi"))
        assertTrue(scope.get<LivestreamEventsRepository>().observeViewerCount() is ObserveViewerCountResult.Failed)
        assertTrue(scope.get<LivestreamEventsRepository>().sendHeart() is SendHeartResult.Failed)
    }

    @Test
    fun aStatusEventFromTheServerSwitchesTheLivestreamBetweenTrailerLiveAndReplay() = runBlocking {
        // use closes the video server when the block ends.
        VideoSdkServer().use { server ->
            System.setProperty("zendevia.api.base_url", server.url)
            val video = JSONObject().put("id", "t1").put("caption", "Trailer").put("fileUrl", "${server.url}media/t1.mp4").put("products", JSONArray())
            // Builds one livestream item; a null replay is written as JSONObject.NULL, and every
            // item reuses the same trailer video.
            fun live(id: String, status: String, replay: JSONObject? = null) = server.addLivestream(JSONObject().put("id", id).put("actionUrl", "https://live")
                .put("products", JSONArray()).put("providerInfo", JSONObject().put("name", "ivs")).put("scheduledAt", "2026-01-01T10:00:00Z")
                .put("status", status).put("replay", replay ?: JSONObject.NULL).put("trailer", video).put("variant", "live"))
            // s1 is IDLE, s2 is REPLAY with no replay object, and s3 is REPLAY with a replay URL.
            live("s1", "IDLE")
            live("s2", "REPLAY")
            live("s3", "REPLAY", JSONObject().put("replayUrl", "${server.url}media/s3.m3u8"))
            // Loads the Discovery feed so the pager scope's repository has elements to return.
            val feed = GlobalDiScope.provide(createKey("", FeedRepository::class.java), ParametersHolder(listOf(DiParameter(FeedResource.Discovery))))
            feed.getFeedElements()
            val pager = DefaultDiScope().apply {
                module {
                    singleProvide(BasicFeedElementRepository::class.java) {
                        object : BasicFeedElementRepository {
                            /**
                             * Reads the feed's current elements on every call instead of keeping a
                             * copy.
                             */
                            val items get() = feed.feedElements.value
                            override fun getFirstFeedElement(): FeedElement = items.first()
                            override fun getLastFeedElement(): FeedElement = items.last()
                            override fun getFeedElementById(playerId: String): FeedElement? = items.firstOrNull { it.elementId == playerId }
                            override fun getCurrentElement(): FeedElement = items.first()
                            override fun getCurrentElementIndex() = 0
                        }
                    }
                }
            }.also { GlobalDiScope.bind(it) }

            // REPLAY without a replay URL falls back to Trailer, while s3, which has one, gets
            // Replay.
            assertTrue(livestream("s2", pager).viewModel<LivestreamViewModel>().livestreamModeFlow.value is LivestreamViewModel.Mode.Trailer)
            assertTrue(livestream("s3", pager).viewModel<LivestreamViewModel>().livestreamModeFlow.value is LivestreamViewModel.Mode.Replay)

            val model = livestream("s1", pager).viewModel<LivestreamViewModel>()
            assertTrue(model.livestreamModeFlow.value is LivestreamViewModel.Mode.Trailer)
            // Waits until s1's channel has one subscriber; a status broadcast sent earlier would
            // reach no one.
            await("status subscription") { channels.viewers("livestream:s1") == 1 }
            // "active" switches to Live, unpaused, with channel_name stored in
            // providerInfo.payload.
            channels.broadcast("livestream:s1", "status", JSONObject().put("status", "active").put("channel_name", "stage-1"))
            await("live") { model.livestreamModeFlow.value is LivestreamViewModel.Mode.Live }
            val live = model.livestreamModeFlow.value as LivestreamViewModel.Mode.Live
            assertEquals(false to "stage-1", live.isPaused to live.livestream.providerInfo.payload?.channelName)
            channels.broadcast("livestream:s1", "status", JSONObject().put("status", "paused"))
            await("paused") { (model.livestreamModeFlow.value as? LivestreamViewModel.Mode.Live)?.isPaused == true }
            channels.broadcast("livestream:s1", "status", JSONObject().put("status", "completed"))
            await("completed without recording") { model.livestreamModeFlow.value is LivestreamViewModel.Mode.Trailer }
            channels.broadcast("livestream:s1", "status", JSONObject().put("status", "completed").put("replay_url", "${server.url}media/s1.m3u8"))
            await("replay") { model.livestreamModeFlow.value is LivestreamViewModel.Mode.Replay }
            assertEquals("${server.url}media/s1.m3u8", model.livestreamModeFlow.value.livestream.replay?.replayUrl)
        }
    }

    @Test
    fun aReplaysChatPinnedMessageAndActionsFollowThePlaybackPositionAndSeeks() = runBlocking {
        // A page size of 2 makes the three replay messages span two pages.
        VideoSdkServer(pageSize = 2).use { server ->
            System.setProperty("zendevia.api.base_url", server.url)
            fun message(id: String, at: Double) = JSONObject().put("id", id).put("username", "u").put("text", "m$id").put("elapsed_time", at)
            // Messages are listed out of order (30 s, 1 s, 12 s) and come back sorted by
            // elapsed_time.
            server.addLivestreamReplay(
                "r1", JSONArray(listOf(message("3", 30.0), message("1", 1.0), message("2", 12.0))),
                JSONArray(listOf(
                    JSONObject().put("id", "a1").put("type", "pin_message").put("text", "Deal").put("elapsed_time", 5.0),
                    JSONObject().put("id", "a2").put("type", "highlight_entity").put("entity", JSONObject().put("id", "p1")).put("elapsed_time", 10.0),
                    JSONObject().put("id", "a3").put("type", "unpin_message").put("elapsed_time", 20.0),
                )),
            )
            val replay = livestream("r1").get<LivestreamReplayActionsRepository>()
            assertTrue(replay.load())
            val events = replay.replayEventFlow.record()
            // Positions are in milliseconds, while elapsed_time is in seconds.
            replay.proceedTo(0)
            assertTrue(replay.chatMessagesFlow.value.isEmpty())
            // 12_000 ms includes m1 (1 s) and m2 (exactly 12 s), plus a1 (5 s) and a2 (10 s); a3
            // at 20 s is not reached yet.
            replay.proceedTo(12_000)
            assertEquals(listOf("m1", "m2"), replay.chatMessagesFlow.value.map { it.messageText })
            assertEquals(PinMessage.Pinned("Deal"), replay.pinMessageFlow.value)
            await("actions") { events.size == 2 }
            assertEquals(listOf("a1", "a2"), events.map { (it as ReplayEvent.NewEvent).data.actionId })

            // Resetting to 25 s applies a3's unpin.
            replay.resetTo(25_000)
            assertEquals(PinMessage.Unpinned, replay.pinMessageFlow.value)
            // Resetting back to 6 s keeps only m1, re-pins "Deal", and adds a second ResetEvent
            // whose previousData holds only a1, making 4 events.
            replay.resetTo(6_000)
            assertEquals(listOf("m1"), replay.chatMessagesFlow.value.map { it.messageText })
            await("resets") { events.size == 4 }
            assertEquals(listOf("a1"), (events.last() as ReplayEvent.ResetEvent).previousData.map { it.actionId })
            assertEquals(PinMessage.Pinned("Deal"), replay.pinMessageFlow.value)

            // A base URL with no replay behind it makes load return false.
            System.setProperty("zendevia.api.base_url", server.url + "missing/")
            assertFalse(livestream("r2").get<LivestreamReplayActionsRepository>().load())
        }
    }
}
