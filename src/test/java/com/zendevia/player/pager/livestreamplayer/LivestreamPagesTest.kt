package com.zendevia.player.pager.livestreamplayer

import androidx.fragment.app.Fragment
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.player.PlayerFactory
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayFragment
import com.zendevia.player.pager.livestreamplayer.internal.trailer.TrailerFragment
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinnedMessageView
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsView
import com.zendevia.di.scope.DiScopes
import com.zendevia.server.VideoSdkServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The livestream pages (trailer, replay) inside the player pager, under their livestream's scope. */
@RunWith(RobolectricTestRunner::class)
class LivestreamPagesTest {
    private val server = VideoSdkServer()

    @After
    fun stop() {
        VideoFixtures.closePagers()
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    private fun livestream(id: String, status: String, replay: JSONObject? = null, products: JSONArray = JSONArray()) = JSONObject()
        .put("id", id).put("actionUrl", "https://live").put("products", products).put("providerInfo", JSONObject().put("name", "ivs"))
        .put("scheduledAt", "2026-01-01T10:00:00Z").put("status", status).put("replay", replay ?: JSONObject.NULL)
        .put("trailer", VideoFixtures.video(server, "trailer-$id")).put("variant", "live")

    /** PlayerFactory starts one progress loop per process; Robolectric drops the main looper's queue after each test. */
    private fun restartProgressLoop() = (PlayerFactory::class.java.getDeclaredField("progressUpdateLooper")
        .apply { isAccessible = true }.get(PlayerFactory) as com.zendevia.player.player.ProgressUpdateLooper).startLoop()

    private fun <F : Fragment> PlayerPagerActivity.openPage(livestreamId: String, page: (String) -> F): F {
        val scope = livestreamScope(livestreamId).also { DiScopes.bind(it, pagerFragment!!.scope.scopeId) }
        return page(scope.scopeId).also { supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    @Test
    fun aTrailerPagePreparesTheTrailerAndLoopsItWhileVisible() {
        System.setProperty("zendevia.api.base_url", server.url)
        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        server.addLivestream(livestream("l1", "IDLE"), type = "channel", channel = "c1")
        val activity = VideoFixtures.openPager("c1", 0, "v1")
        val trailer = activity.openPage("l1") { TrailerFragment.newInstance(it, "l1") }
        val events = mutableListOf<PlayerEvent>()
        trailer.player.registerObserver { events.add(it) }
        idleUntil("prepared") { trailer.player.getCurrentPlayable() != null }
        assertEquals("trailer-l1.wav", trailer.player.getCurrentPlayable()!!.url.substringAfterLast('/'))
        assertEquals(RepeatMode.ONE, trailer.videoPlayerView.repeatMode)
        assertTrue(!trailer.player.isPlaying())

        activity.pagerFragment!!.playerSharedViewModel.onVisibleElementChanged("l1")
        idleUntil("looping") { events.any { it is PlayerEvent.OnRepeat } }
        activity.pagerFragment!!.playerSharedViewModel.onVisibleElementChanged("v1")
        idleUntil("paused") { !trailer.player.isPlaying() }
    }

    @Test
    fun aReplayPagePlaysTheRecordingWithItsChatPinAndHighlightsInStepAndSeeks() {
        System.setProperty("zendevia.api.base_url", server.url)
        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        val replayUrl = server.putMedia("r1.wav", VideoFixtures.wav(), "audio/wav")
        server.addLivestream(
            livestream("r1", "REPLAY", JSONObject().put("replayUrl", replayUrl), JSONArray().put(VideoFixtures.product("p1", 5.0))),
            type = "channel", channel = "c1",
        )
        fun message(id: String, at: Double) = JSONObject().put("id", id).put("username", "Ann").put("text", "m$id").put("elapsed_time", at)
        server.addLivestreamReplay(
            "r1", JSONArray(listOf(message("1", 0.0), message("2", 0.6))),
            JSONArray(listOf(
                JSONObject().put("id", "a1").put("type", "pin_message").put("text", "Deal").put("elapsed_time", 0.0),
                JSONObject().put("id", "a2").put("type", "highlight_entity").put("entity", JSONObject().put("id", "p1")).put("elapsed_time", 0.0),
            )),
        )
        val activity = VideoFixtures.openPager("c1", 0, "v1")
        val replay = activity.openPage("r1") { ReplayFragment.newInstance(it, "r1") }
        val root = replay.requireView()
        val chat = root.findViewById<ChatMessagesView>(R.id.message_list_view)
        val pin = root.findViewById<PinnedMessageView>(R.id.pinned_message)
        val highlights = root.findViewById<HighlightProductsView>(R.id.highlight_products)
        idleUntil("prepared") { replay.videoPlayerView.player?.getCurrentPlayable() != null }
        assertEquals(replayUrl, replay.videoPlayerView.player!!.getCurrentPlayable()!!.url)

        activity.pagerFragment!!.playerSharedViewModel.onVisibleElementChanged("r1")
        restartProgressLoop()
        idleUntil("first message, pin and highlight") {
            chat.shownMessages.map { it.messageText } == listOf("m1") && highlights.highlighted.isNotEmpty()
        }
        assertEquals(PinMessage.Pinned("Deal").message, pin.uiState.message)
        assertEquals("p1", highlights.highlighted.single().internalId)

        replay.onSeekToListener(800)
        idleUntil("after the seek") { chat.shownMessages.map { it.messageText } == listOf("m1", "m2") }
    }
}
