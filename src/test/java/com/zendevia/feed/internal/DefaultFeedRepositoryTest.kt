/*
 * Robolectric tests of the feed repository that the global DI scope provides for a given
 * FeedResource, run against a local VideoSdkServer that serves two items per page. Each test
 * points the repository at the server through the "zendevia.api.base_url" system property and
 * clears it afterwards. The first test loads a channel feed in two pages and checks how the JSON
 * is mapped onto the Video and Livestream models. The second test checks that an unreachable
 * server and a malformed entry each give FeedResult.Error, and that a failing repository leaves
 * another instance's loaded elements as they were.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.ProductUnitOption
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.server.VideoSdkServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultFeedRepositoryTest {
    /**
     * With two items per page, the first request returns v1 and v2. The livestream, added third,
     * comes on the second page, and a third request finds nothing more.
     */
    private val server = VideoSdkServer(pageSize = 2)

    @After
    fun stop() {
        // Clearing the property stops a later test from inheriting this server's URL after the
        // server has been closed.
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    /**
     * One video fixture with two posters. The first poster has format "png" and the second has the
     * upper-case format "JPG", and the first test expects the second one's url. The fixture also
     * has one product with one unit whose price, image and COLOR option all have to be parsed.
     */
    private fun video(id: String) = JSONObject()
        .put("id", id).put("caption", "Video $id").put("duration", 12.5).put("fileUrl", "${server.url}media/$id.mp4")
        .put("thumbnailUrl", "${server.url}thumb/$id.png").put("videoType", "frameless")
        .put("posters", JSONArray().put(JSONObject().put("format", "png").put("id", "p1").put("url", "a.png"))
            .put(JSONObject().put("format", "JPG").put("id", "p2").put("url", "b.jpg")))
        .put("products", JSONArray().put(JSONObject().put("externalId", "sku-$id").put("id", "prod-$id").put("name", "Phone")
            .put("currency", "USD").put("options", JSONArray().put("Colour")).put("hidePrice", false)
            .put("images", JSONArray().put(JSONObject().put("url", "i.png").put("position", 0)))
            .put("units", JSONArray().put(JSONObject().put("id", "u1").put("name", "Blue").put("url", "https://shop/u1")
                .put("price", JSONObject().put("amount", 9.99).put("currencyCode", "USD"))
                .put("image", JSONObject().put("url", "u.png").put("position", 1))
                .put("options", JSONArray().put(JSONObject().put("name", "Colour").put("value", "Blue").put("category", "COLOR")))))))

    /**
     * The resource is the only DI parameter, and the qualifier is empty.
     */
    private fun repository(resource: FeedResource) = GlobalDiScope.provide(
        createKey("", FeedRepository::class.java), ParametersHolder(listOf(DiParameter(resource))),
    )

    @Test
    fun theSdkLoadsAChannelFeedPageByPageFromTheServerIntoTheModels() = runBlocking {
        // The property is set before the repository is provided and queried.
        System.setProperty("zendevia.api.base_url", server.url)
        listOf("v1", "v2").forEach { server.addVideo(video(it), type = "channel", channel = "c1") }
        // The livestream carries REPLAY status, an empty product list, a replay URL and the video
        // t1 as its trailer.
        server.addLivestream(JSONObject().put("id", "l1").put("actionUrl", "https://live").put("products", JSONArray())
            .put("providerInfo", JSONObject().put("name", "ivs")).put("scheduledAt", "2026-01-01T10:00:00Z")
            .put("status", "REPLAY").put("replay", JSONObject().put("replayUrl", "${server.url}media/r.m3u8"))
            .put("trailer", video("t1")).put("variant", "live"), type = "channel", channel = "c1")
        val resource = FeedResource.Channel("c1")
        val feed = repository(resource)

        // The result objects are compared by identity, so Success must be that single instance.
        assertSame(FeedResult.Success, feed.getFeedElements())
        // The last request path is used as the failure message, so a mismatch shows the actual
        // query.
        assertTrue(server.requests.last(), server.requests.last().startsWith("/feed?type=channel&channel=c1"))
        val first = feed.feedElements.value[0] as Video
        assertEquals(listOf("v1", "v2"), feed.feedElements.value.map { it.elementId })
        assertEquals(12.5, first.duration!!, 0.0)
        // The poster url comes from the "JPG" entry, "b.jpg", not from the first entry, "a.png".
        assertEquals("b.jpg", first.elementVideoPosterUrl)
        assertTrue(first.isFrameless)
        // Every element keeps the same FeedResource instance that the repository was given.
        assertSame(resource, first.elementFeedResource)
        // "USD" and "COLOR" in the JSON must map to the CurrencyCode and category enums.
        val unit = first.products!!.single().units.single()
        assertEquals(CurrencyCode.USD, unit.price.currencyCode)
        assertEquals(ProductUnitOption.CATEGORY.COLOR, unit.options.single().category)
        // The product's hidePrice is false and it has one unit, and it is reported as available.
        assertEquals(true, first.products!!.single().isAvailable)

        // The second page is appended, so the livestream sits at index 2 after the two first-page
        // videos.
        assertSame(FeedResult.Success, feed.getMoreFeedElements())
        val live = feed.feedElements.value[2] as Livestream
        assertEquals(LivestreamStatus.REPLAY, live.status)
        // The livestream has no caption of its own, so the caption "Video t1" comes from its
        // trailer.
        assertEquals("Video t1", live.elementCaption)
        // No subtitles were given, and that yields an empty list rather than null.
        assertTrue(live.videoSubtitles.isEmpty())
        assertSame(FeedResult.EndOfFeed, feed.getMoreFeedElements())
    }

    @Test
    fun aFailingOrMalformedFeedIsAnErrorAndKeepsWhatWasLoaded() = runBlocking {
        // Requests go under a "missing/" path that the server does not serve, so loading must
        // fail.
        System.setProperty("zendevia.api.base_url", server.url + "missing/")
        val unreachable = repository(FeedResource.Discovery)
        assertTrue(unreachable.getFeedElements() is FeedResult.Error)

        System.setProperty("zendevia.api.base_url", server.url)
        // Added with no type, v1 is served to the Discovery feed, as the later assertion on its
        // elements shows.
        server.addVideo(video("v1"))
        // A playlist entry with neither id nor fileUrl makes that playlist's page fail to load.
        server.addVideo(JSONObject().put("caption", "no id or file"), type = "playlist", channel = "c", playlist = "p")
        val feed = repository(FeedResource.Discovery)
        assertSame(FeedResult.Success, feed.getFeedElements())
        // A separate repository for the playlist fails, and this does not disturb the Discovery
        // repository's elements.
        assertTrue(repository(FeedResource.Playlist("c", "p")).getFeedElements() is FeedResult.Error)
        assertEquals(listOf("v1"), feed.feedElements.value.map { it.elementId })
    }
}
