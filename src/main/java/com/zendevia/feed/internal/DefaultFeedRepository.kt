/*
 * Loads a feed page by page over HTTP and keeps the loaded elements in a state flow. The DI module
 * builds one repository per request for the FeedResource passed in, and every repository takes its
 * base URL from one shared config provider. getFeedElements clears the page cursor and replaces
 * the list. getMoreFeedElements appends the next page until a page comes back without next_page,
 * and after that it answers EndOfFeed without sending a request. The cursor and the end flag are
 * plain fields, and a load updates them only after its page has parsed.
 */
package com.zendevia.feed.internal

import android.content.Context
import com.zendevia.common.DiModuleConfig
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.product.ProductUnitOptionDeserializer
import com.zendevia.datatracking.internal.utility.FeedResourceInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.json.FwJson
import com.zendevia.network.http.HttpClientConfigProvider
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The feed API's base URL: the `zendevia.api.base_url` system property, else the `fw_sdk__api_base_url` string. */
internal class SettingsHttpClientConfigProvider(private val context: Context) : HttpClientConfigProvider {
    /**
     * A set system property wins, so the base URL can be switched without touching resources.
     * Otherwise the string resource is looked up by name in the host app's package on each read.
     */
    override fun getBaseUrl(): String = System.getProperty("zendevia.api.base_url")
        ?: context.getString(context.resources.getIdentifier("fw_sdk__api_base_url", "string", context.packageName))

    override fun isDebug(): Boolean = false
}

/** The feed module: a FeedRepository per request, for the FeedResource passed as parameter (Discovery when none). */
internal val feedModule: DiModuleConfig = {
    singleProvide(HttpClientConfigProvider::class.java) {
        // The Context comes from the container under an empty qualifier. Because this is a single,
        // the provider is built once and handed to every repository the factory below creates.
        SettingsHttpClientConfigProvider(provide(createKey("", Context::class.java), ParametersHolder()))
    }
    factoryProvide(FeedRepository::class.java) { params ->
        DefaultFeedRepository(
            params.getOrNull(FeedResource::class.java) ?: FeedResource.Discovery,
            provide(createKey("", HttpClientConfigProvider::class.java), ParametersHolder()),
        )
    }
}

/**
 * Loads `GET <base>feed?type=&channel=&playlist=&content=&page=`; the answer holds `feed_items`
 * (each `{"type": "video"|"livestream", "video"|"livestream": {...}}`) and `next_page` (absent or null at the end).
 */
internal class DefaultFeedRepository(
    private val feedResource: FeedResource,
    private val config: HttpClientConfigProvider,
    private val fwJson: FwJson = FwJson(listOf(ProductUnitOptionDeserializer)),
) : FeedRepository {
    private val elements = MutableStateFlow<List<FeedElement>>(emptyList())
    override val feedElements: StateFlow<List<FeedElement>> = elements.asStateFlow()
    /**
     * Holds the page cursor from the last answer. It is null before the first load and after the
     * last page, and it is sent as page= only when set.
     */
    private var nextPage: String? = null
    private var endOfFeed = false
    /**
     * Holds the position in feedElements of the element last passed to setCurrentFeedElementIndex.
     * It is -1 before any call, or when that elementId is not among the loaded elements.
     */
    var currentIndex = -1
        private set

    override suspend fun getFeedElements(): FeedResult {
        // Resetting first means the URL carries no page parameter, and an earlier end of feed no
        // longer blocks getMoreFeedElements.
        nextPage = null
        endOfFeed = false
        return load(reset = true)
    }

    /**
     * Once the last page has loaded, this answers without any network call until getFeedElements
     * resets the flag.
     */
    override suspend fun getMoreFeedElements(): FeedResult = if (endOfFeed) FeedResult.EndOfFeed else load(reset = false)

    override fun setCurrentFeedElementIndex(feedElement: FeedElement) {
        currentIndex = elements.value.indexOfFirst { it.elementId == feedElement.elementId }
    }

    /**
     * Runs the blocking request on the IO dispatcher. Any failure, such as an HTTP status, a JSON
     * shape or a read error, becomes FeedResult.Error and leaves the list, the cursor and the end
     * flag as they were.
     */
    private suspend fun load(reset: Boolean): FeedResult = withContext(Dispatchers.IO) {
        try {
            val page = JSONObject(get(feedUrl()))
            val items = page.getJSONArray("feed_items")
            // Items of an unknown type parse to null and are dropped, so a page of 10 items with 2
            // unknown ones adds 8 elements.
            val loaded = List(items.length()) { parseItem(items.getJSONObject(it)) }.filterNotNull()
            loaded.forEach { it.elementFeedResource = feedResource }
            // isNull is true for both an absent key and a JSON null, so either one ends the feed.
            nextPage = if (page.isNull("next_page")) null else page.getString("next_page")
            endOfFeed = nextPage == null
            // A first load replaces the list. A later load appends, so 20 loaded elements plus a
            // page of 10 become 30 in one new list value.
            elements.value = if (reset) loaded else elements.value + loaded
            FeedResult.Success
        } catch (e: Exception) {
            FeedResult.Error(e)
        }
    }

    /**
     * Builds the query from the resource's feed type plus whichever of channel, playlist, content
     * id and cursor are present. Values are URL-encoded but keys are not. For example, a channel
     * feed on page 2 gives <base>/feed?type=<feedType>&channel=<id>&page=2.
     */
    private fun feedUrl(): String {
        val info = FeedResourceInfoProvider(feedResource)
        val query = listOfNotNull(
            "type" to info.feedType,
            info.channelId?.let { "channel" to it },
            info.playlistId?.let { "playlist" to it },
            (feedResource as? FeedResource.SingleContent)?.let { "content" to it.contentId },
            nextPage?.let { "page" to it },
        ).joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        // Trailing slashes are dropped first, so a base ending in / and one without give the same
        // URL.
        return config.baseUrl.trimEnd('/') + "/feed?" + query
    }

    /**
     * The type field picks the key that holds the element's object, and FwJson maps that object
     * through its annotated constructor. A missing type, like any unknown one, gives null.
     */
    private fun parseItem(item: JSONObject): FeedElement? = when (item.optString("type")) {
        "video" -> fwJson.read(Video::class.java, "video", item.getJSONObject("video")) as Video
        "livestream" -> fwJson.read(Livestream::class.java, "livestream", item.getJSONObject("livestream")) as Livestream
        else -> null
    }

    /**
     * Sends a plain GET, and any status other than 200 throws, which load turns into
     * FeedResult.Error. The connection is disconnected whether or not reading succeeds.
     */
    private fun get(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode} for $url")
            return connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }
}
