package com.zendevia.player.pager

import org.robolectric.RuntimeEnvironment
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.VideoFixtures.page
import com.zendevia.common.feed.FeedResource
import com.zendevia.server.VideoSdkServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerPagerActivityTest {
    private val server = VideoSdkServer(pageSize = 10)

    @After
    fun stop() {
        VideoFixtures.closePagers()
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun thePagerOpensAtTheItemPlaysItWithItsTitleBarAndSwipesToTheNext() {
        System.setProperty("zendevia.api.base_url", server.url)
        val vtt = "WEBVTT\n\n00:00.000 --> 00:10.000\nHello\n".toByteArray()
        val subtitles = JSONArray().put(JSONObject().put("language", "en").put("src", server.putMedia("en.vtt", vtt, "text/vtt")))
            .put(JSONObject().put("language", "fr").put("src", server.putMedia("fr.vtt", String(vtt).replace("Hello", "Bonjour").toByteArray(), "text/vtt")))
        // v2, the opened video, has a product card and a title longer than the title bar.
        listOf("v1", "v2", "v3", "v4", "v5").forEach {
            val products = JSONArray().apply { if (it == "v2") put(VideoFixtures.product("p1", 9.99)) }
            server.addVideo(VideoFixtures.video(server, it, products = products, subtitles = subtitles)
                .apply { if (it == "v2") put("caption", "Video v2: the whole spring collection in every colour, size and fabric\nnow half price") }, type = "channel", channel = "c1")
        }
        val activity = VideoFixtures.openPager("c1", 1, "v2")
        val shared = activity.pagerFragment!!.playerSharedViewModel
        val page = activity.page("v2")!!
        assertEquals("v2", shared.visibleElementId.value)
        idleUntil("v2 playing") { page.player.isPlaying() }

        // Title bar: mute, play/pause, more (subtitle languages), close, each taken by a finger on the window without host
        // icons. The first launch after start-up starts muted (the app starts the SDK with MuteOnFirstLaunch).
        val window = page.requireView().rootView
        assertTrue(page.player.isMuted)
        listOf(false, true, false).forEach { muted -> VideoFixtures.tap(page.muteToggle, window); idleUntil("muted $muted") { page.player.isMuted == muted } }
        // A finger on the playing video pauses it. Paused, the play button (laid out in the next frame) lies on the video by
        // itself and a finger on it plays.
        VideoFixtures.tap(page.binding.btnPlayPause, window)
        idleUntil("paused") { !page.player.isPlaying() }
        VideoFixtures.idleFor(100)
        assertTrue(page.binding.btnPlayPause.getChildAt(0).isShown)
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))
        VideoFixtures.tap(page.binding.btnPlayPause.getChildAt(0), window)
        idleUntil("playing again") { page.player.isPlaying() }

        fun menu() = VideoFixtures.moreMenu(activity.pagerFragment!!)
        /** Opens [on]'s more menu by finger and taps its row (0 "Off", then the languages) or, for null, Back. */
        fun choose(on: com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2, row: Int?) {
            VideoFixtures.tap(on.btnMore, window)
            idleUntil("more menu") { menu()?.view?.isLaidOut == true }
            assertEquals(listOf("", "en", "fr"), menu()!!.items.map { it.language })
            val sheet = menu()!!.requireView()
            val rows = sheet.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.menu_recycler_view)
            // The chosen row (the pager's language, or Off) is drawn in a colour of its own.
            val bitmap = VideoFixtures.drawing(sheet.rootView)
            val colours = (0..2).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.view.View>(R.id.tv_subtitle_selection_title) }
                .map { button -> IntArray(2).also(button::getLocationInWindow).let { bitmap.getPixel(it[0] + button.width / 8, it[1] + button.height / 2) } }
            val chosen = listOf("", "en", "fr").indexOf(shared.subtitleLanguage.orEmpty())
            assertEquals(colours.indices.map { it == chosen }, colours.map { colour -> colours.count { it == colour } == 1 })
            VideoFixtures.tap(row?.let { rows.findViewHolderForAdapterPosition(it)!!.itemView } ?: sheet.findViewById(R.id.btn_back), sheet.rootView)
            idleUntil("menu closed") { menu() == null }
        }
        // In the more menu, Back, a language and "Off" each take their own tap.
        listOf(2 to "fr", null to "fr", 0 to null).forEach { (row, language) ->
            choose(page, row)
            assertEquals(language, shared.subtitleLanguage)
        }
        // Drawn, the title bar shows over the video; the subtitle toggle, as large as the other buttons, takes a finger's taps.
        assertTrue(listOf(page.closeView, page.btnMore, page.muteToggle, page.subtitleToggle, page.binding.titleBar.title).all(VideoFixtures::drawn))
        assertEquals(page.muteToggle.height, page.subtitleToggle.height)
        listOf(true, false, true).forEach { on -> VideoFixtures.tap(page.subtitleToggle, window); idleUntil("subtitles $on") { page.subtitleToggle.isChecked == on } }
        assertEquals("en", shared.subtitleLanguage)
        // The video's WebVTT file is its text track: its cue reaches the page's subtitle view.
        idleUntil("cue shown") { (page.binding.subtitleView.getChildAt(0) as android.widget.TextView).text.toString() == "Hello" }
        // It shows once, at the bottom above the product cards (ExoPlayer's own subtitle layer shows nothing), over no other text or control.
        assertFalse(page.binding.videoPlayerView.exoPlayerView.subtitleView!!.isShown)
        assertEquals(page.binding.productCardsView.top, page.binding.subtitleView.bottom)
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))
        // The open shopping sheet covers the cue: the page draws the same with the cue or without it.
        page.binding.shoppingOverlay.openProductList()
        VideoFixtures.idleFor(700)
        // A finger on the video between the title bar and the open sheet leaves the paused video paused and the sheet open.
        assertFalse(page.player.isPlaying())
        VideoFixtures.tapAboveSheet(page.binding.shoppingOverlay, page.binding.titleBar.root)
        assertFalse(page.player.isPlaying())
        assertTrue(page.binding.shoppingOverlay.isOpen)
        val withCue = VideoFixtures.drawing(window)
        page.binding.subtitleView.visibility = android.view.View.INVISIBLE
        assertTrue(withCue.sameAs(VideoFixtures.drawing(window)))
        page.binding.subtitleView.visibility = android.view.View.VISIBLE
        page.binding.shoppingOverlay.dismiss()
        // A row of the more menu picks the pager's language: a page made after the pick (v4 comes with v3) shows its cues.
        fun cue(id: String) = (activity.page(id)!!.binding.subtitleView.getChildAt(0) as android.widget.TextView).text.toString()
        choose(page, 2)
        idleUntil("fr picked") { shared.subtitleLanguage == "fr" }

        // The pager holds the opened video, the ones before it and two after it; more come as it pages.
        val pagerAdapter = activity.pagerFragment!!.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager).adapter!!
        assertEquals(4, pagerAdapter.itemCount)
        // A finger's swipe up the video pages to the next video: it plays, the one left pauses.
        VideoFixtures.swipeUp(window)
        idleUntil("v3 playing") { activity.page("v3")?.player?.isPlaying() == true }
        idleUntil("v4 made while v3 shows") { activity.page("v4") != null }
        assertEquals("v3", shared.visibleElementId.value)
        assertFalse(page.player.isPlaying())
        // The mute state is shared by the pages.
        assertFalse(activity.page("v3")!!.player.isMuted)
        activity.pagerFragment!!.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager).currentItem = 3
        idleUntil("next page loaded") { pagerAdapter.itemCount == 5 }

        idleUntil("v4 shown") { activity.page("v4") != null }
        idleUntil("v4 shows fr") { cue("v4") == "Bonjour" }
        // Off from the menu carries the same way: the next page shows no cue.
        choose(activity.page("v4")!!, 0)
        activity.pagerFragment!!.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager).currentItem = 4
        idleUntil("v5 playing") { activity.page("v5")?.player?.isPlaying() == true }
        VideoFixtures.idleFor(500)
        assertEquals("", cue("v5"))
        VideoFixtures.tap(activity.page("v5")!!.closeView, window)
        idleUntil("closed") { activity.isFinishing }
        // A later launch starts unmuted.
        assertFalse(VideoFixtures.openPager("c1", 0, "v1").page("v1")!!.player.isMuted)
    }

    @Test
    fun anEmptyFeedClosesThePager() {
        System.setProperty("zendevia.api.base_url", server.url)
        val controller = Robolectric.buildActivity(
            PlayerPagerActivity::class.java,
            PlayerPagerActivity.intent(RuntimeEnvironment.getApplication(), PlayerPagerFragment.arguments(FeedResource.Channel("none"), 0)),
        ).setup()
        val activity = controller.get()
        idleUntil("closed") { activity.isFinishing }
        assertNull(activity.page("v1"))
        assertNull(activity.pagerFragment!!.playerSharedViewModel.visibleElementId.value)
        controller.destroy()
    }
}
