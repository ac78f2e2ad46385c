package com.zendevia.videofeed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.samsung.ecomm.global.shop_app.MainActivity
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.common.feed.FeedResource
import com.zendevia.error.FwError
import com.zendevia.error.videofeed.VideoFeedError
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.server.VideoSdkServer
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.baseOptions
import com.zendevia.viewoptions.layoutOptions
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
