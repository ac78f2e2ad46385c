/*
 * Robolectric tests that place a StoryBlockContainerView in a MainActivity, hand it a
 * StoryBlockFragment and check three things against a local VideoSdkServer: when the fragment gets
 * added, which feed requests go out, and which FeedLoadState values reach its listener. Before
 * each test the SDK's base-URL system property is pointed at the server. Every state goes into the
 * shared states list through the listener that storyBlock installs, and tests wait on the main
 * looper with idleUntil, which polls for up to 15 s, or with idleFor.
 */
package com.torbedex.bridge.components.storyblock

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.samsung.ecomm.global.shop_app.MainActivity
import com.torbedex.bridge.models.FWVideoFeedPropsModel
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleFor
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2
import com.zendevia.server.VideoSdkServer
import com.zendevia.storyblock.FeedLoadListener
import com.zendevia.storyblock.FeedLoadState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class StoryBlockContainerViewTest {
    /**
     * With pageSize 1, each feed response holds one item, so a two-video channel needs a first
     * request without a page parameter and a second one with page=1.
     */
    private val server = VideoSdkServer(pageSize = 1)
    /**
     * This list is shared by every story block a test creates, which is why the empty-feed test
     * clears it before building its second block.
     */
    private val states = mutableListOf<FeedLoadState>()
    /**
     * These are the first two states a feed with items reports, in this order; EndOfFeed comes
     * only after the viewer reaches the last item.
     */
    private val loaded = listOf(FeedLoadState.Loading.INSTANCE, FeedLoadState.FeedLoaded.INSTANCE)

    @Before
    fun pointAtServer() {
        System.setProperty("zendevia.api.base_url", server.url)
    }

    /** The activities of a test, destroyed after it so that no player of theirs plays on into the next test. */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Only activities built through here are torn down in stop.
     */
    private fun controller() = Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }

    @After
    fun stop() {
        controllers.forEach { it.pause().stop().destroy() }
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    /**
     * A null channel files the video under the discover feed; otherwise it goes under the channel
     * feed of that channel.
     */
    private fun addVideo(id: String, channel: String? = null, caption: String = "Video $id") =
        server.addVideo(VideoFixtures.video(server, id).put("caption", caption), type = if (channel == null) "discover" else "channel", channel = channel)

    private fun storyBlock(
        activity: FragmentActivity, props: FWVideoFeedPropsModel = FWVideoFeedPropsModel(), viewId: Int = View.generateViewId(),
    ): Pair<StoryBlockContainerView, StoryBlockFragment> {
        // The container's id becomes the fragment's tag in the activity's fragment manager, and
        // View.NO_ID leaves the container without one.
        val container = StoryBlockContainerView(activity).apply { id = viewId; videoFeedPropsModel = props }
        activity.setContentView(container)
        val fragment = StoryBlockFragment.newInstance(container.videoFeedPropsModel)
        // The listener is set before the fragment is handed to the container, so the first Loading
        // state is recorded.
        fragment.feedLoadListener = FeedLoadListener { states.add(it) }
        container.setFragment(fragment)
        return container to fragment
    }

    /**
     * This returns null while the fragment is not added. Otherwise it looks in the first
     * PlayerPagerFragment child for the page of feed element id that already has a view.
     */
    private fun StoryBlockFragment.page(id: String): VideoPlayerFragmentV2? = if (!isAdded) null else
        childFragmentManager.fragments.filterIsInstance<PlayerPagerFragment>().firstOrNull()?.childFragmentManager?.fragments
            ?.filterIsInstance<VideoPlayerFragmentV2>()?.firstOrNull { it.view != null && it.feedElementId == id }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aStoryBlockInTheAppLoadsItsFeedPlaysTheFirstVideoCompactAndIsCleared() {
        // The caption is long and has a line break, which stresses the title's layout next to the
        // close button and the buttons on the right.
        addVideo("v1", channel = "c1", caption = "Story 1: the whole spring collection in every colour, size and fabric\nnow half price")
        addVideo("v2", channel = "c1")
        val activity = controller().setup().get()
        val (container, fragment) = storyBlock(activity, FWVideoFeedPropsModel(source = "channel", channel = "c1"))

        idleUntil("v1 playing") { fragment.page("v1")?.player?.isPlaying() == true }
        assertSame(fragment, activity.supportFragmentManager.findFragmentByTag(container.id.toString()))
        val page = fragment.page("v1")!!
        assertTrue(page.isInCompactStoryBlockView())
        // The host's theme is light: the title still reads over the black video. A long one keeps between close and the
        // buttons on the right.
        assertTrue(VideoFixtures.drawn(page.titleView))
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(page.requireView().rootView))
        // The pager pages on through the feed the story block loaded (one page of one item each); its look-ahead
        // has reached the end, but the end is reported only once the viewer pages onto the last item.
        assertEquals(listOf("/feed?type=channel&channel=c1", "/feed?type=channel&channel=c1&page=1"), server.requests.filter { it.startsWith("/feed") })
        // The 200 ms idle gives any stray extra state time to arrive before the list is checked
        // for exactly two entries.
        idleFor(200)
        assertEquals(loaded, states)
        // The page's close does not close the host's activity.
        page.closeView.performClick()
        idleFor(200)
        assertFalse(activity.isFinishing)
        val pager = fragment.childFragmentManager.fragments.filterIsInstance<PlayerPagerFragment>().single()
        // Item 1 is the second and last video, so paging onto it should report EndOfFeed.
        pager.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(com.zendevia.player.pager.R.id.pager).currentItem = 1
        idleUntil("end of feed") { states.size == 3 }
        assertEquals(loaded + FeedLoadState.EndOfFeed.INSTANCE, states)

        // Once cleared, the fragment must be detached, its player stopped and the container's
        // reference dropped.
        container.clearFragment()
        idleFor(200)
        assertFalse(fragment.isAdded)
        assertFalse(page.player.isPlaying())
        assertNull(container.storyBlockFragment)
    }

    @Test
    fun aContainerAddedBeforeTheActivityResumesAttachesItsFragmentOnResume() {
        addVideo("v1")
        val controller = controller().create().start()
        val (_, fragment) = storyBlock(controller.get())
        // In the window, but the activity is only started: the commit waits for ON_RESUME.
        controller.visible()
        // A full second idles with the window attached but the activity not resumed, to show that
        // nothing is added or loaded before ON_RESUME.
        idleFor(1000)
        assertFalse(fragment.isAdded)
        assertTrue(states.isEmpty())

        controller.resume()
        idleUntil("v1 playing") { fragment.page("v1")?.player?.isPlaying() == true }
        // Only the first two states are compared, so any later state does not affect the check.
        assertEquals(loaded, states.take(2))
    }

    @Test
    fun aContainerWithoutAnIdKeepsItsFragmentUntilItIsBackInTheWindowWithOne() {
        addVideo("v1")
        val activity = controller().setup().get()
        val (container, fragment) = storyBlock(activity, viewId = View.NO_ID)
        idleFor(1000)
        assertFalse(fragment.isAdded)

        // The id is set before re-adding, because the container attaches its fragment only when it
        // is in the window with an id.
        container.id = View.generateViewId()
        (container.parent as ViewGroup).removeView(container)
        activity.setContentView(FrameLayout(activity).apply { addView(container) })
        idleUntil("attached") { fragment.isAdded }
        assertSame(fragment, activity.supportFragmentManager.findFragmentByTag(container.id.toString()))
    }

    @Test
    fun anEmptyFeedReportsItsStateAndAFailedOneStopsAtLoading() {
        val activity = controller().setup().get()
        val (_, empty) = storyBlock(activity)
        idleUntil("empty") { states.size == 2 }
        assertEquals(listOf(FeedLoadState.Loading.INSTANCE, FeedLoadState.EmptyFeed.INSTANCE), states)
        assertTrue(empty.childFragmentManager.fragments.isEmpty())

        states.clear()
        // This path is not served by the server, so the second story block's feed request fails.
        System.setProperty("zendevia.api.base_url", server.url + "missing/")
        val (_, failed) = storyBlock(controller().setup().get())
        // Two requests are expected: one from the empty block and one from the failed block.
        idleUntil("requested") { server.requests.size == 2 }
        idleFor(1000)
        assertEquals(listOf(FeedLoadState.Loading.INSTANCE), states)
        assertTrue(failed.childFragmentManager.fragments.isEmpty())
    }
}
