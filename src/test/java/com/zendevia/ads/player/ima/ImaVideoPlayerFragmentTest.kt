package com.zendevia.ads.player.ima

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.ImaAdEvent
import com.zendevia.player.common.widget.question.presentation.QuestionViewForVideoV2
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.R
import com.zendevia.server.VideoSdkServer
import com.zendevia.shopping.Shopping
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ImaVideoPlayerFragmentTest {
    private val server = VideoSdkServer()
    private val shopping get() = GlobalDiScope.provide(createKey("", Shopping::class.java), ParametersHolder())

    @After
    fun stop() {
        shopping.setOnProductCardClickListener(null)
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    @Test
    fun aBeforeVideoAdPlaysThroughTheAdPageAndTheVideoFollows() {
        System.setProperty("zendevia.api.base_url", server.url)
        listOf("v1", "v2").forEach { server.addVideo(VideoFixtures.video(server, it, products = JSONArray().put(VideoFixtures.product("p1", 5.0))), type = "channel", channel = "c1") }
        server.addInteraction("v1", JSONObject().put("type", "poll").put("id", "p1").put("prompt", "Which colour?")
            .put("options", JSONArray().put(JSONObject().put("text", "Red").put("tally", 0))))
        val arguments = PlayerPagerFragment.arguments(FeedResource.Channel("c1"), 0, adOption = AdOption.Builder().imaAdTagUrl("${server.url}ads/vast.xml").build())
        val controller = Robolectric.buildActivity(PlayerPagerActivity::class.java, PlayerPagerActivity.intent(RuntimeEnvironment.getApplication(), arguments)).setup()
        val pager = controller.get().pagerFragment!!
        fun adPage() = pager.childFragmentManager.fragments.filterIsInstance<ImaVideoPlayerFragment>().firstOrNull { it.view != null }

        idleUntil("ad page") { adPage() != null && pager.playerSharedViewModel.visibleElementId.value == "ad-v1" }
        val page = adPage()!!
        assertEquals("v1", (page.feedElement as BeforeVideoAd).video.id)
        assertEquals("${server.url}ads/vast.xml", (page.feedElement as BeforeVideoAd).adTagUrl)
        // The ads-supported player plays the ad's video once the ads are done; the page's controls come back.
        idleUntil("ad content playing") { page.adSupportedPlayer?.isPlaying() == true }
        idleUntil("controls back") { page.closeView.visibility == View.VISIBLE }
        assertTrue(pager.view!!.findViewById<ViewPager2>(R.id.pager).isUserInputEnabled)
        // Drawn, the title bar, caption, the poll and the product card's image, title, price and "Shop now" with its arrow
        // show over the video, each in a place of its own; with no question served the question view shows nothing.
        val window = page.requireView().rootView
        val card = (page.productCardsView.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).getChildAt(0)
        fun cardView(id: Int) = card.findViewById<View>(id)
        val question = page.requireView().findViewById<QuestionViewForVideoV2>(R.id.questionView)
        idleUntil("poll shown") { page.requireView().findViewById<View>(R.id.close_or_collapse).isShown }
        assertTrue(listOf(page.closeView, page.btnMore, page.muteToggle, page.titleView, page.productCardsView).all(VideoFixtures::drawn))
        assertTrue(listOf(R.id.iv_product_placeholder_container, R.id.tv_product_title, R.id.tv_price, R.id.tv_buy_now, R.id.iv_buy_now_arrow).map(::cardView).all(VideoFixtures::drawn))
        assertFalse(listOf(question.binding.prompt, question.binding.answer, question.binding.submit, question.binding.close).any(View::isShown))
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))
        // While IMA plays an ad the page is frozen: a finger on the video reaches the ad's own UI in the player's ad overlay.
        page.onImaAdEvent(ImaAdEvent.Started(emptyMap()))
        var adClicks = 0
        val adUi = android.widget.Button(page.requireContext()).apply { setOnClickListener { adClicks++ } }
        page.videoPlayerView.exoPlayerView.adViewGroup.addView(adUi, android.widget.FrameLayout.LayoutParams(-1, -1))
        VideoFixtures.idleFor(100)
        VideoFixtures.tap(adUi, window)
        assertEquals(1, adClicks)
        page.videoPlayerView.exoPlayerView.adViewGroup.removeView(adUi)
        page.onImaAdEvent(ImaAdEvent.AllAdsCompleted(emptyMap()))
        // After the ad, a finger on the playing video pauses it, and one on the play button of the paused video plays it.
        VideoFixtures.tap(page.playPauseController as View, window)
        idleUntil("paused") { page.adSupportedPlayer?.isPlaying() == false }
        VideoFixtures.idleFor(300)
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))
        VideoFixtures.tap(page.playPauseController as View, window)
        idleUntil("playing again") { page.adSupportedPlayer?.isPlaying() == true }
        // A card's tap opens the shopping sheet, which shows over the paused video; the drag handle closes it and the video plays on.
        VideoFixtures.tap(card, window)
        idleUntil("sheet") { page.shoppingOverlay.isOpen }
        assertTrue(VideoFixtures.drawn(page.shoppingOverlay.binding.tvTitle))
        idleUntil("paused under the sheet") { page.adSupportedPlayer?.isPlaying() == false }
        VideoFixtures.tap(page.shoppingOverlay.binding.ivDragHandle, window)
        idleUntil("sheet closed") { !page.shoppingOverlay.isOpen }
        idleUntil("playing after the sheet") { page.adSupportedPlayer?.isPlaying() == true }
        // With the host's card listener, a finger on "Shop now" reaches the host.
        val cardClicks = mutableListOf<List<String>>()
        shopping.setOnProductCardClickListener { productId, variantId, buttonText -> cardClicks += listOf(productId, variantId, buttonText) }
        VideoFixtures.tap(cardView(R.id.tv_buy_now), window)
        assertEquals(listOf(listOf("sku-p1", "unit-p1", "Shop now")), cardClicks)
        assertFalse(page.shoppingOverlay.isOpen)

        // The next page is the feed's next video.
        pager.view!!.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        idleUntil("next video") { pager.playerSharedViewModel.visibleElementId.value == "v2" }
        // Back on the ad page, a finger on close closes the pager.
        pager.view!!.findViewById<ViewPager2>(R.id.pager).currentItem = 0
        idleUntil("ad page again") { pager.playerSharedViewModel.visibleElementId.value == "ad-v1" }
        VideoFixtures.tap(adPage()!!.closeView, window)
        idleUntil("closed") { controller.get().isFinishing }
        controller.pause().stop().destroy()
    }
}
