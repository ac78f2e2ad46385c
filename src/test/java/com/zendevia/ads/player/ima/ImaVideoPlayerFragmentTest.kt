package com.zendevia.ads.player.ima

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.FeedResource
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.R
import com.zendevia.server.VideoSdkServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImaVideoPlayerFragmentTest {
    private val server = VideoSdkServer()

    @After
    fun stop() {
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    @Test
    fun aBeforeVideoAdPlaysThroughTheAdPageAndTheVideoFollows() {
        System.setProperty("zendevia.api.base_url", server.url)
        listOf("v1", "v2").forEach { server.addVideo(VideoFixtures.video(server, it, products = org.json.JSONArray().put(VideoFixtures.product("p1", 5.0))), type = "channel", channel = "c1") }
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
        // Drawn, the title bar, caption and product cards show over the video, and so does the shopping sheet a card's tap opens.
        assertTrue(listOf(page.closeView, page.btnMore, page.muteToggle, page.titleView, page.productCardsView).all(VideoFixtures::drawn))
        VideoFixtures.tap((page.productCardsView.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).getChildAt(0), page.requireView().rootView)
        idleUntil("sheet") { page.shoppingOverlay.isOpen }
        assertTrue(VideoFixtures.drawn(page.shoppingOverlay.binding.tvTitle))
        page.shoppingOverlay.dismiss()

        // The next page is the feed's next video.
        pager.view!!.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        idleUntil("next video") { pager.playerSharedViewModel.visibleElementId.value == "v2" }
        controller.pause().stop().destroy()
    }
}
