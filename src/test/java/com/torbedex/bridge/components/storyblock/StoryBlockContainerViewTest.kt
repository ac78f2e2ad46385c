package com.torbedex.bridge.components.storyblock

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.samsung.ecomm.global.shop_app.MainActivity
import com.torbedex.bridge.models.FWVideoFeedPropsModel
import com.zendevia.server.VideoSdkServer
import com.zendevia.storyblock.FeedLoadListener
import com.zendevia.storyblock.FeedLoadState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.json.JSONObject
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoryBlockContainerViewTest {
    private val server = VideoSdkServer()
    private val states = mutableListOf<FeedLoadState>()

    @Before
    fun pointAtServer() {
        System.setProperty("zendevia.api.base_url", server.url)
    }

    @After
    fun stop() {
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    /** Half a second of 8 kHz 16-bit mono PCM in a WAV file. */
    private fun wav(): ByteArray = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + 8000); put("WAVEfmt ".toByteArray())
        putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(8000)
    }.array()

    private fun addVideo(id: String, channel: String? = null) = server.addVideo(
        JSONObject().put("id", id).put("caption", id).put("videoType", "frameless")
            .put("fileUrl", server.putMedia("$id.wav", wav(), "audio/wav")),
        type = if (channel == null) "discover" else "channel", channel = channel,
    )

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue("not met in time; states $states", condition())
    }

    private fun storyBlock(
        activity: FragmentActivity, props: FWVideoFeedPropsModel = FWVideoFeedPropsModel(), viewId: Int = View.generateViewId(),
    ): Pair<StoryBlockContainerView, StoryBlockFragment> {
        val container = StoryBlockContainerView(activity).apply { id = viewId; videoFeedPropsModel = props }
        activity.setContentView(container)
        val fragment = StoryBlockFragment.newInstance(container.videoFeedPropsModel)
        fragment.feedLoadListener = FeedLoadListener { states.add(it) }
        container.setFragment(fragment)
        return container to fragment
    }

    @Test
    fun aStoryBlockInTheAppLoadsItsFeedPlaysTheFirstVideoAndIsCleared() {
        addVideo("v1", channel = "c1")
        addVideo("v2", channel = "c1")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (container, fragment) = storyBlock(activity, FWVideoFeedPropsModel(source = "channel", channel = "c1"))

        idleUntil { fragment.player?.isPlaying() == true }
        assertSame(fragment, activity.supportFragmentManager.findFragmentByTag(container.id.toString()))
        assertEquals("v1", fragment.player!!.getCurrentPlayable()!!.id)
        assertTrue(server.requests.first(), server.requests.first().startsWith("/feed?type=channel&channel=c1"))
        assertEquals(listOf(FeedLoadState.Loading.INSTANCE, FeedLoadState.FeedLoaded.INSTANCE), states)

        container.clearFragment()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fragment.isAdded)
        assertNull(fragment.player)
        assertNull(container.storyBlockFragment)
    }

    @Test
    fun aContainerAddedBeforeTheActivityResumesAttachesItsFragmentOnResume() {
        addVideo("v1")
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val (_, fragment) = storyBlock(controller.get())
        // In the window, but the activity is only started: the commit waits for ON_RESUME.
        controller.visible()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(fragment.isAdded)
        assertTrue(states.isEmpty())

        controller.resume()
        idleUntil { fragment.player?.isPlaying() == true }
        assertTrue(fragment.isAdded)
        assertEquals(listOf(FeedLoadState.Loading.INSTANCE, FeedLoadState.FeedLoaded.INSTANCE), states)
    }

    @Test
    fun aContainerWithoutAnIdKeepsItsFragmentUntilItIsBackInTheWindowWithOne() {
        addVideo("v1")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (container, fragment) = storyBlock(activity, viewId = View.NO_ID)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(fragment.isAdded)

        container.id = View.generateViewId()
        (container.parent as android.view.ViewGroup).removeView(container)
        activity.setContentView(android.widget.FrameLayout(activity).apply { addView(container) })
        idleUntil { fragment.isAdded }
        assertSame(fragment, activity.supportFragmentManager.findFragmentByTag(container.id.toString()))
    }

    @Test
    fun anEmptyFeedReportsItsStateAndAFailedOneStopsAtLoading() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (_, empty) = storyBlock(activity)
        idleUntil { states.size == 2 }
        assertEquals(listOf(FeedLoadState.Loading.INSTANCE, FeedLoadState.EmptyFeed.INSTANCE), states)
        assertNull(empty.player)

        states.clear()
        System.setProperty("zendevia.api.base_url", server.url + "missing/")
        val failing = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (_, failed) = storyBlock(failing)
        idleUntil { server.requests.size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(FeedLoadState.Loading.INSTANCE), states)
        assertNull(failed.player)
    }
}
