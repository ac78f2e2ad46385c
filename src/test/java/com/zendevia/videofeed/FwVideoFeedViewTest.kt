package com.zendevia.videofeed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.samsung.ecomm.global.shop_app.MainActivity
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.VideoFixtures.page
import com.zendevia.common.feed.FeedResource
import com.zendevia.error.FwError
import com.zendevia.error.videofeed.VideoFeedError
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.livestreamplayer.LivestreamFragment
import com.zendevia.server.LivestreamChannelServer
import com.zendevia.server.VideoSdkServer
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.baseOptions
import com.zendevia.viewoptions.layoutOptions
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FwVideoFeedViewTest {
    private val server = VideoSdkServer(pageSize = 2)

    @After
    fun stop() {
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    private fun feedView(activity: MainActivity, layout: LayoutOption.FeedLayout, states: MutableList<FeedViewState>) =
        activity.fwVideoFeedView { view ->
            view.setOnFeedViewStateListener { states += it }
            view.viewOptions {
                baseOptions { feedResource(FeedResource.Channel("c1")) }
                layoutOptions { feedLayout(layout) }
            }
        }.also { activity.setContentView(it, ViewGroup.LayoutParams(1080, 1920)) }

    @Test
    fun aFeedViewInAnActivityShowsTheServersFeedAndATapOpensThePlayerAtTheItem() {
        System.setProperty("zendevia.api.base_url", server.url)
        listOf("v1", "v2", "v3").forEach { server.addVideo(VideoFixtures.video(server, it), type = "channel", channel = "c1") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val states = mutableListOf<FeedViewState>()
        val clicks = mutableListOf<FeedItemClickListener.FeedItem>()
        val view = feedView(activity, LayoutOption.FeedLayout.GRID, states)
        view.setOnFeedItemClickListener { clicks += it }

        // The first page (the server pages by two) fills the list, whose end loads the next page.
        idleUntil("both pages") { view.items.size == 3 && view.state == FeedViewState.EndOfFeed }
        assertEquals(listOf(FeedViewState.Loading, FeedViewState.LoadData, FeedViewState.EndOfFeed), states.distinct())
        val list = view.getChildAt(0) as RecyclerView
        assertTrue(list.layoutManager is GridLayoutManager)
        assertEquals(listOf("v1", "v2", "v3"), view.items.map { it.elementId })
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Video v2", second.contentDescription)

        second.performClick()
        assertEquals(FeedItemClickListener.FeedItem("v2", "Video v2", 1, 1000), clicks.single())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerPagerActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra(PlayerPagerFragment.ARG_INDEX, -1))
        assertEquals(FeedResource.Channel("c1"), started.getSerializableExtra(PlayerPagerFragment.ARG_FEED_RESOURCE))
    }

    @Test
    fun aCardOfALaterPageOfTheDefaultFeedOpensThePagerAtItAfterAParcelAndPagesOnFromThere() {
        System.setProperty("zendevia.api.base_url", server.url)
        val channels = LivestreamChannelServer().also { System.setProperty("zendevia.websocket.url", it.url) }
        val livestream = JSONObject().put("id", "l1").put("actionUrl", "https://live").put("products", JSONArray())
            .put("providerInfo", JSONObject().put("name", "ivs")).put("scheduledAt", "2026-01-01T10:00:00Z").put("status", "IDLE")
            .put("trailer", VideoFixtures.video(server, "trailer-l1")).put("variant", "live")
        server.addVideo(VideoFixtures.video(server, "v1"))
        server.addVideo(VideoFixtures.video(server, "v2"))
        server.addLivestream(livestream)
        listOf("v3", "v4", "v5", "v6").forEach { server.addVideo(VideoFixtures.video(server, it)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No feed resource given: the default, Discovery.
        val view = activity.fwVideoFeedView { it.viewOptions { layoutOptions { feedLayout(LayoutOption.FeedLayout.GRID) } } }
        activity.setContentView(view, ViewGroup.LayoutParams(1080, 1920))
        idleUntil("pages 1 and 2") { view.items.size >= 4 }
        val list = view.getChildAt(0) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // On a device the intent's extras are parcelled: the pager gets a copy of the feed resource.
        val parcel = android.os.Parcel.obtain()
        shadowOf(activity).nextStartedActivity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val controller = Robolectric.buildActivity(PlayerPagerActivity::class.java, android.content.Intent.CREATOR.createFromParcel(parcel)).setup()
        parcel.recycle()
        val pager = controller.get().pagerFragment!!
        // The pager loads the pages up to the livestream (page 2), opens at it and pages on from there.
        idleUntil("livestream page") {
            pager.playerSharedViewModel.visibleElementId.value == "l1" &&
                pager.childFragmentManager.fragments.filterIsInstance<LivestreamFragment>().any { it.currentFragment?.view != null }
        }
        val pages = pager.view!!.findViewById<ViewPager2>(com.zendevia.player.pager.R.id.pager)
        pages.currentItem = 3
        idleUntil("v3 shown") { controller.get().page("v3") != null }
        pages.currentItem = 4
        idleUntil("next page loaded") { pages.adapter!!.itemCount == 6 }
        controller.pause().stop().destroy()
        System.clearProperty("zendevia.websocket.url")
        channels.close()
    }

    @Test
    fun anEmptyOrFailingFeedShowsItsStateAndRefreshLoadsAgain() {
        System.setProperty("zendevia.api.base_url", server.url)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val states = mutableListOf<FeedViewState>()
        val view = feedView(activity, LayoutOption.FeedLayout.HORIZONTAL, states)
        idleUntil("empty feed") { view.state == FeedViewState.EmptyFeed }

        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        view.refresh()
        idleUntil("refreshed feed") { view.state == FeedViewState.EndOfFeed }
        assertEquals(listOf("v1"), view.items.map { it.elementId })

        val errors = mutableListOf<FwError>()
        view.setOnErrorListener { errors += it }
        server.close()
        view.refresh()
        idleUntil("error state") { view.state is FeedViewState.Error }
        assertTrue(errors.single() is VideoFeedError.LoadingFirstPageFailed)
    }
}
