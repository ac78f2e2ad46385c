package com.zendevia.player.pager.livestreamplayer

import android.view.View
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.VideoFixtures.page
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveFragment
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayFragment
import com.zendevia.player.pager.livestreamplayer.internal.trailer.TrailerFragment
import com.zendevia.server.LivestreamChannelServer
import com.zendevia.server.VideoSdkServer
import com.zendevia.shopping.Shopping
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** A livestream item opened from a channel's feed in the player pager: its page shows the child its status asks for. */
@RunWith(RobolectricTestRunner::class)
class LivestreamPagesTest {
    private val server = VideoSdkServer()
    private val channels = LivestreamChannelServer()
    private var pager: ActivityController<PlayerPagerActivity>? = null

    @Before
    fun start() {
        System.setProperty("zendevia.api.base_url", server.url)
        System.setProperty("zendevia.websocket.url", channels.url)
    }

    @After
    fun stop() {
        pager?.pause()?.stop()?.destroy()
        VideoFixtures.closePagers()
        System.clearProperty("zendevia.api.base_url")
        System.clearProperty("zendevia.websocket.url")
        channels.close()
        server.close()
    }

    private fun livestream(id: String, status: String, replay: JSONObject? = null) = JSONObject()
        .put("id", id).put("actionUrl", "https://live").put("products", JSONArray().put(VideoFixtures.product("p1", 5.0)))
        .put("providerInfo", JSONObject().put("name", "ivs")).put("playbackUrl", server.putMedia("$id-live.wav", VideoFixtures.wav(), "audio/wav"))
        .put("scheduledAt", "2026-01-01T10:00:00Z").put("status", status).put("replay", replay ?: JSONObject.NULL)
        .put("trailer", VideoFixtures.video(server, "trailer-$id")).put("variant", "live")

    /** Opens the pager of channel c1 at its only item, as a tap in the feed view does, and returns the livestream page. */
    private fun openLivestream(): LivestreamFragment {
        val intent = PlayerPagerActivity.intent(RuntimeEnvironment.getApplication(), PlayerPagerFragment.arguments(FeedResource.Channel("c1"), 0))
        val activity = Robolectric.buildActivity(PlayerPagerActivity::class.java, intent).setup().also { pager = it }.get()
        var page: LivestreamFragment? = null
        idleUntil("livestream page") {
            page = activity.pagerFragment?.childFragmentManager?.fragments?.filterIsInstance<LivestreamFragment>()?.firstOrNull { it.view != null }
            page?.currentFragment?.view != null
        }
        return page!!
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun anIdleLivestreamLoopsItsTrailerAndGoesLiveOnAStatusEventWithItsChatAndEvents() {
        server.addLivestream(livestream("l1", "IDLE"), type = "channel", channel = "c1")
        channels.state("livestream:l1").put("pinned_message", "Welcome")
        val page = openLivestream()
        val trailer = page.currentFragment as TrailerFragment
        val events = mutableListOf<PlayerEvent>()
        trailer.player.registerObserver { events.add(it) }
        assertEquals(RepeatMode.ONE, trailer.videoPlayerView.repeatMode)
        idleUntil("trailer loops") { events.any { it is PlayerEvent.OnRepeat } }
        assertEquals("trailer-l1.wav", trailer.player.getCurrentPlayable()!!.url.substringAfterLast('/'))
        // A finger on the playing trailer pauses it. Drawn and paused, the trailer's title bar and play button each have a
        // place of their own; a finger on play plays.
        val trailerWindow = trailer.requireView().rootView
        VideoFixtures.tap(trailer.requireView().findViewById(R.id.btn_play_pause), trailerWindow)
        idleUntil("trailer paused") { !trailer.player.isPlaying() }
        VideoFixtures.idleFor(300)
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(trailerWindow))
        VideoFixtures.tap(trailer.requireView().findViewById(R.id.btn_play_pause), trailerWindow)
        idleUntil("trailer plays again") { trailer.player.isPlaying() }

        channels.broadcast("livestream:l1", "status", JSONObject().put("status", "active"))
        idleUntil("live page") { page.currentFragment is LiveFragment && page.currentFragment?.view != null }
        val live = (page.currentFragment as LiveFragment).binding
        idleUntil("live plays") { (live.livestreamPlayerView.sceneView as? VideoPlayerView)?.isPlaying() == true }
        assertTrue((live.livestreamPlayerView.sceneView as VideoPlayerView).player!!.getCurrentPlayable()!!.isLive)

        idleUntil("pinned message and viewers") { live.pinnedMessage.uiState.message == "Welcome" && live.titleBar.viewerCount.uiState.viewerCount >= 1 }
        channels.broadcast("livestream:l1", "new_message", JSONObject().put("id", "h1").put("username", "Host").put("text", "Hello").put("elapsed_time", 1.0))
        idleUntil("chat arrives") { live.messageListView.shownMessages.any { it.messageText == "Hello" } }
        // By finger: the input, send, the emoji panel, save and the heart. The focused input stays shown with the heart and
        // the bag hidden. The keyboard it opens shows the touch catcher (Robolectric's keyboard takes no room, so the test
        // shortens the display as one does). Send, the emoji button and the panel keep the input focused and take the finger;
        // a finger on the video clears the focus, hides the keyboard and brings the heart and bag back, and the next focus
        // and keyboard show the catcher again.
        val window = live.root.rootView
        val keyboard = org.robolectric.Shadows.shadowOf(live.root.context.getSystemService(android.view.inputmethod.InputMethodManager::class.java))
        keyboard.setSoftInputVisibilityHandler { shown ->
            org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setHeight(if (shown) window.height / 2 else window.height)
            window.viewTreeObserver.dispatchOnGlobalLayout()
        }
        fun focusInput() {
            VideoFixtures.tap(live.chatInput.input, window)
            assertTrue(live.chatInput.input.hasFocus() && live.chatInput.input.isShown && live.keyboardTouchCatcher.isShown)
            assertFalse(live.heart.isShown || live.shoppingBag.isShown)
        }
        fun tapVideo() {
            VideoFixtures.tapAt(window, window.width / 2f, window.height / 3f)
            assertFalse(live.chatInput.input.hasFocus() || live.keyboardTouchCatcher.isShown || keyboard.isSoftInputVisible)
            assertTrue(live.heart.isShown && live.shoppingBag.isShown)
        }
        focusInput()
        live.chatInput.input.setText("Nice")
        VideoFixtures.tap(live.chatInput.sendButton, window)
        idleUntil("own message") { live.messageListView.shownMessages.any { it.messageText == "Nice" } }
        live.chatInput.input.setText("  ")
        VideoFixtures.tap(live.chatInput.sendButton, window)
        idleUntil("empty refused") { ShadowToast.getTextOfLatestToast() == "The message is empty" }
        VideoFixtures.tap(live.chatInput.emojiButton, window)
        VideoFixtures.tap(live.emojiView.getChildAt(1), window)
        idleUntil("emoji sent") { live.messageListView.shownMessages.any { it.messageText == "👏" } }
        assertTrue(live.chatInput.input.hasFocus())
        tapVideo()
        focusInput()
        tapVideo()
        assertEquals(listOf("Nice", "👏"), channels.received.filter { it.event == "new_message" }.map { it.payload.getString("text") })

        live.updateUsername.input.setText(" ")
        VideoFixtures.tap(live.updateUsername.saveButton, window)
        idleUntil("empty name refused") { live.updateUsername.error.text.toString() == "The name is empty" }
        live.updateUsername.input.setText("Ann")
        VideoFixtures.tap(live.updateUsername.saveButton, window)
        idleUntil("renamed") { channels.received.any { it.event == "update_username" } && live.chatInput.uiState.username == "Ann" }
        assertEquals(1, channels.received.count { it.event == "update_username" })

        channels.broadcast("livestream:l1", "highlight_products", JSONObject().put("products", JSONArray().put(JSONObject().put("id", "p1"))))
        idleUntil("highlighted product") { live.highlightProducts.highlighted.map { it.internalId } == listOf("p1") }
        VideoFixtures.tap(live.heart, window)
        idleUntil("heart") { channels.state("livestream:l1").optInt("hearts") == 1 }

        // Leaving the pager leaves the livestream's channel.
        pager!!.pause().stop().destroy()
        pager = null
        idleUntil("channel left") { channels.viewers("livestream:l1") == 0 }
    }

    private val shopping get() = GlobalDiScope.provide(createKey("", Shopping::class.java), ParametersHolder())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aLivePageHydratesItsProductsOnceOpensAHighlightWithTheHostsDataShowsNoEmptyPollOrQuestionAndASoldOutProductsCtaTakesNoTap() {
        server.addLivestream(livestream("l1", "ACTIVE"), type = "channel", channel = "c1")
        channels.state("livestream:l1").put("pinned_message", "Welcome").put("highlighted_products", JSONArray().put(JSONObject().put("id", "p1")))
            .put("sold_out_products", JSONArray().put(JSONObject().put("id", "p1")))
        val hydrations = VideoFixtures.hydrations(shopping)
        val ctaClicks = mutableListOf<String>()
        shopping.setOnCtaButtonClicked { productId, _, _ -> ctaClicks += productId }
        val live = (openLivestream().currentFragment as LiveFragment).binding
        assertFalse(live.pollView.isShown || live.questionView.isShown)
        idleUntil("hydrated") { live.shoppingOverlay.pages.products.map { it.name } == listOf("Phone p1 Pro") }

        idleUntil("highlighted") { live.highlightProducts.findViewHolderForAdapterPosition(0) != null }
        idleUntil("pinned message") { live.pinnedMessage.uiState.message == "Welcome" }
        VideoFixtures.idleFor(600) // the single-click guard takes no tap in the clock's first 600 ms
        // Drawn, the title bar, pinned message, username field (its button saying "Save"), highlighted product, chat and
        // input bar (emoji, send, heart and cart) each have a place of their own; a finger on the highlighted product opens
        // its details.
        val window = live.root.rootView
        val highlight = live.highlightProducts.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(listOf(highlight, live.chatInput.emojiButton, live.chatInput.sendButton, live.heart).all(VideoFixtures::drawn))
        assertEquals("Save", live.updateUsername.saveButton.text.toString())
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))
        VideoFixtures.tap(highlight, window)
        val cta = live.shoppingOverlay.binding.btnCta.binding.button
        idleUntil("the sold-out product's details") { live.shoppingOverlay.isOpen && !cta.isEnabled }
        // The highlight opens the host's data for the product.
        idleUntil("hydrated details") { VideoFixtures.sheetTextViews(live.shoppingOverlay, 1).map { it.text.toString() } == listOf("Phone p1 Pro", "\$4.00") }
        VideoFixtures.tap(cta)
        assertEquals(emptyList<String>(), ctaClicks)
        channels.broadcast("livestream:l1", "product_available", JSONObject().put("product", JSONObject().put("id", "p1")))
        idleUntil("available") { cta.isEnabled }
        VideoFixtures.tap(cta)
        assertEquals(listOf("sku-p1"), ctaClicks)
        assertEquals(listOf(listOf("p1")), hydrations)

        // By finger, more opens the menu and close closes the pager.
        live.shoppingOverlay.dismiss()
        val pagerFragment = pager!!.get().pagerFragment!!
        fun menu() = VideoFixtures.moreMenu(pagerFragment)
        VideoFixtures.tap(live.titleBar.more, window)
        idleUntil("more menu") { menu()?.view?.isLaidOut == true }
        VideoFixtures.tap(menu()!!.requireView().findViewById(R.id.btn_back), menu()!!.requireView().rootView)
        idleUntil("menu closed") { menu() == null }
        VideoFixtures.tap(live.titleBar.close, window)
        idleUntil("closed") { pager!!.get().isFinishing }
    }

    @Test
    fun aLivePageWhoseHostAnswersAnEmptyListKeepsTheFeedsRows() {
        server.addLivestream(livestream("l1", "ACTIVE"), type = "channel", channel = "c1")
        var asked = 0
        shopping.setOnProductHydrationListener(object : Shopping.OnProductHydrationListener {
            override fun onProductHydration(products: List<com.zendevia.common.product.Product>, productHydrator: com.zendevia.shopping.ProductHydrator) {
                asked++
                productHydrator.hydrate(emptyList())
            }
        })
        val live = (openLivestream().currentFragment as LiveFragment).binding
        idleUntil("hydration asked") { asked == 1 }
        VideoFixtures.idleFor(600) // the single-click guard takes no tap in the clock's first 600 ms
        VideoFixtures.tap(live.shoppingBag, live.root.rootView)
        idleUntil("the feed's rows") { VideoFixtures.sheetTextViews(live.shoppingOverlay, 0).map { it.text.toString() } == listOf("Phone p1 · \$5.00") }
    }

    @Test
    fun aLivePageShowsItsPollAndOnTurningToReplayPlaysTheEventsReplayFromItsSkipPointAndHydratesItsProducts() {
        server.addLivestream(livestream("l1", "ACTIVE"), type = "channel", channel = "c1")
        server.addInteraction("l1", JSONObject().put("type", "poll").put("id", "p1").put("prompt", "Which colour?")
            .put("options", JSONArray().put(JSONObject().put("text", "Red").put("tally", 0))))
        val hydrations = VideoFixtures.hydrations(shopping)
        val page = openLivestream()
        val live = (page.currentFragment as LiveFragment).binding
        idleUntil("live poll") { live.pollView.isShown }
        assertFalse(live.questionView.isShown)
        val replayUrl = server.putMedia("l1-replay.wav", VideoFixtures.wav(), "audio/wav")
        channels.broadcast("livestream:l1", "status", JSONObject().put("status", "replay").put("replay_url", replayUrl).put("skips_to", 0.5))
        var player: com.zendevia.player.player.Player? = null
        idleUntil("replay prepared") {
            player = (page.currentFragment as? ReplayFragment)?.takeIf { it.view != null }?.videoPlayerView?.player
            player?.getCurrentPlayable() != null
        }
        assertEquals(replayUrl, player!!.getCurrentPlayable()!!.url)
        assertTrue(player!!.currentPosition >= 500)
        idleUntil("replay hydrated") { hydrations.size == 2 }
        assertEquals(listOf(listOf("p1"), listOf("p1")), hydrations)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aReplayPlaysTheRecordingWithItsChatPinAndHighlightsInStepAndSeeks() {
        val replayUrl = server.putMedia("r1.wav", VideoFixtures.wav(seconds = 10), "audio/wav")
        server.addLivestream(livestream("r1", "REPLAY", JSONObject().put("replayUrl", replayUrl)).put("subtitles", englishSubtitles()), type = "channel", channel = "c1")
        fun message(id: String, at: Double) = JSONObject().put("id", id).put("username", "Ann").put("text", "m$id").put("elapsed_time", at)
        server.addLivestreamReplay(
            "r1", JSONArray(listOf(message("1", 0.0), message("2", 0.6))),
            JSONArray(listOf(
                JSONObject().put("id", "a1").put("type", "pin_message").put("text", "Deal").put("elapsed_time", 0.0),
                JSONObject().put("id", "a2").put("type", "highlight_entity").put("entity", JSONObject().put("id", "p1")).put("elapsed_time", 0.0),
            )),
        )
        val replay = openLivestream().currentFragment as ReplayFragment
        val root = replay.requireView()
        val chat = root.findViewById<com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView>(R.id.message_list_view)
        val pin = root.findViewById<com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinnedMessageView>(R.id.pinned_message)
        val highlights = root.findViewById<com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsView>(R.id.highlight_products)
        idleUntil("plays") { replay.videoPlayerView.isPlaying() }
        assertEquals(replayUrl, replay.videoPlayerView.player!!.getCurrentPlayable()!!.url)
        replay.onSeekToListener(100)
        idleUntil("first message, pin and highlight") { chat.shownMessages.map { it.messageText } == listOf("m1") && highlights.highlighted.isNotEmpty() }
        assertEquals("Deal", pin.uiState.message)
        assertEquals("p1", highlights.highlighted.single().internalId)
        // A finger on the playing video pauses it. Drawn and paused, the title bar, pinned message, highlighted product,
        // chat, cart, play button and seek bar each have a place of their own; a finger on play plays.
        val window = root.rootView
        VideoFixtures.tap(root.findViewById(R.id.btn_play_pause), window)
        idleUntil("paused") { !replay.videoPlayerView.isPlaying() }
        VideoFixtures.idleFor(300)
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))
        VideoFixtures.tap(root.findViewById(R.id.btn_play_pause), window)
        idleUntil("plays again") { replay.videoPlayerView.isPlaying() }
        // "en" in the more menu shows the replay's cue once, above the seek bar; Off hides it.
        val pagerFragment = pager!!.get().pagerFragment!!
        choose(pagerFragment, root, 1)
        assertCueShownOnce(root)
        choose(pagerFragment, root, 0)
        idleUntil("cue hidden") { cue(root) == "" }

        replay.onSeekToListener(800)
        idleUntil("after the seek") { chat.shownMessages.map { it.messageText } == listOf("m1", "m2") }
        // With the shopping sheet open by finger, a finger on the video above it leaves the replay as it was; one on close
        // closes the pager.
        val sheet = root.findViewById<com.zendevia.shopping.view.ShoppingOverlay>(R.id.shopping_overlay)
        VideoFixtures.tap(root.findViewById(R.id.btn_shopping_bag), window)
        idleUntil("sheet") { sheet.isOpen }
        val playing = replay.videoPlayerView.isPlaying()
        VideoFixtures.tapAboveSheet(sheet, root.findViewById(R.id.title_bar))
        assertEquals(playing, replay.videoPlayerView.isPlaying())
        assertTrue(sheet.isOpen)
        VideoFixtures.tap(root.findViewById<View>(R.id.title_bar).findViewById(R.id.close), window)
        idleUntil("closed") { pager!!.get().isFinishing }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aReplayReachedAfterALanguageWasChosenShowsItsCueAndAfterOffNone() {
        val subtitles = englishSubtitles()
        listOf("v1", "v2").forEach { server.addVideo(VideoFixtures.video(server, it, subtitles = subtitles), type = "channel", channel = "c1") }
        listOf("r1", "r2").forEach { id ->
            val replayUrl = server.putMedia("$id.wav", VideoFixtures.wav(seconds = 10), "audio/wav")
            server.addLivestream(livestream(id, "REPLAY", JSONObject().put("replayUrl", replayUrl)).put("subtitles", subtitles), type = "channel", channel = "c1")
        }
        val activity = VideoFixtures.openPager("c1", 0, "v1")
        val pagerFragment = activity.pagerFragment!!
        val window = activity.page("v1")!!.requireView().rootView
        /** The page of replay [id], once it is the visible page and plays. */
        fun replay(id: String): View {
            fun page() = pagerFragment.childFragmentManager.fragments.filterIsInstance<LivestreamFragment>().mapNotNull { it.currentFragment as? ReplayFragment }
                .firstOrNull { it.view != null && it.videoPlayerView.player?.getCurrentPlayable()?.url?.endsWith("$id.wav") == true }
            idleUntil("$id playing") { pagerFragment.playerSharedViewModel.visibleElementId.value == id && page()?.videoPlayerView?.isPlaying() == true }
            return page()!!.requireView()
        }
        // "en" chosen on the first video page, a replay made later (as the second shows) and swiped to shows its cue once,
        // above its seek bar.
        choose(pagerFragment, activity.page("v1")!!.requireView(), 1)
        VideoFixtures.swipeUp(window)
        idleUntil("v2 shown") { pagerFragment.playerSharedViewModel.visibleElementId.value == "v2" }
        VideoFixtures.swipeUp(window)
        val r1 = replay("r1")
        assertCueShownOnce(r1)
        // Off chosen there, the next replay shows none.
        choose(pagerFragment, r1, 0)
        VideoFixtures.swipeUp(window)
        val r2 = replay("r2")
        VideoFixtures.idleFor(500)
        assertEquals("", cue(r2))
    }

    /** The "en" subtitles a feed item lists: one cue, "Hello", for the first ten seconds. */
    private fun englishSubtitles() = JSONArray().put(JSONObject().put("language", "en")
        .put("src", server.putMedia("en.vtt", "WEBVTT\n\n00:00.000 --> 00:10.000\nHello\n".toByteArray(), "text/vtt")))

    /** Opens the more menu of [page] by finger and taps its row (0 "Off", then the languages). */
    private fun choose(pagerFragment: PlayerPagerFragment, page: View, row: Int) {
        fun menu() = VideoFixtures.moreMenu(pagerFragment)
        VideoFixtures.tap(page.findViewById<View>(R.id.title_bar).findViewById(R.id.more), page.rootView)
        idleUntil("more menu") { menu()?.view?.isLaidOut == true }
        val rows = menu()!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.menu_recycler_view)
        VideoFixtures.tap(rows.findViewHolderForAdapterPosition(row)!!.itemView, rows.rootView)
        idleUntil("menu closed") { menu() == null }
    }

    private fun cue(page: View) = (page.findViewById<android.view.ViewGroup>(R.id.subtitleView).getChildAt(0) as android.widget.TextView).text.toString()

    /** The replay [page] shows its cue in its subtitle view alone (not in the player's own layer), above the seek bar, over nothing else. */
    private fun assertCueShownOnce(page: View) {
        idleUntil("cue shown") { cue(page) == "Hello" }
        assertFalse(page.findViewById<VideoPlayerView>(R.id.video_player_view).exoPlayerView.subtitleView!!.isShown)
        assertEquals(page.findViewById<View>(R.id.replay_seek_bar).top, page.findViewById<View>(R.id.subtitleView).bottom)
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(page.rootView))
    }
}
