// Stand-in for the video SDK's server (feeds, media, interactions), which can't be had: a small HTTP server
// on 127.0.0.1 serving the feed items and media files a run puts into it, in pages, as the SDK requests them,
// and the polls/questions of a video, taking one answer per interaction (a second one gets 409) and counting a poll's votes.
package com.zendevia.server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class VideoSdkServer(private val pageSize: Int = 10) : AutoCloseable {
    private class Media(val bytes: ByteArray, val contentType: String)

    /** Feed items by feed (type/channel/playlist/content), in the order they were added. */
    private val feeds = mutableMapOf<String, MutableList<JSONObject>>()
    private val media = mutableMapOf<String, Media>()
    private val interactions = mutableMapOf<String, MutableList<JSONObject>>()

    /** Answers received, by interaction id. */
    val answers: MutableMap<String, JSONObject> = java.util.concurrent.ConcurrentHashMap()
    val requests: MutableList<String> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val path = exchange.requestURI.path
            val (status, type, body) = when {
                path == "/feed" -> synchronized(feeds) {
                    val items = feeds[feedKey(query["type"].orEmpty(), query["channel"], query["playlist"], query["content"])].orEmpty()
                    val page = query["page"]?.toIntOrNull() ?: 0
                    val json = JSONObject().put("feed_items", JSONArray(items.drop(page * pageSize).take(pageSize)))
                        .put("next_page", if ((page + 1) * pageSize < items.size) (page + 1).toString() else JSONObject.NULL)
                    Triple(200, "application/json", json.toString().toByteArray())
                }
                path.startsWith("/videos/") && path.endsWith("/interactions") -> synchronized(interactions) {
                    val items = interactions[URLDecoder.decode(path.removePrefix("/videos/").removeSuffix("/interactions"), "UTF-8")].orEmpty()
                    Triple(200, "application/json", JSONObject().put("interactions", JSONArray(items)).toString().toByteArray())
                }
                path.startsWith("/interactions/") && path.endsWith("/answers") && exchange.requestMethod == "POST" -> {
                    val id = URLDecoder.decode(path.removePrefix("/interactions/").removeSuffix("/answers"), "UTF-8")
                    val answer = JSONObject(exchange.requestBody.bufferedReader().readText())
                    if (answers.putIfAbsent(id, answer) == null) Triple(200, "application/json", "{}".toByteArray()).also { countVote(id, answer.optString("option")) }
                    else Triple(409, "application/json", "{\"error\":\"already answered\"}".toByteArray())
                }
                path.startsWith("/media/") -> synchronized(media) { media[path.removePrefix("/media/")] }
                    ?.let { Triple(200, it.contentType, it.bytes) } ?: Triple(404, "text/plain", "not found".toByteArray())
                path.startsWith("/api/live_streams/") -> replayPage(path.removePrefix("/api/live_streams/"), query["since"]?.toDoubleOrNull() ?: 0.0)
                else -> Triple(404, "text/plain", "not found".toByteArray())
            }
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    private fun feedKey(type: String, channel: String?, playlist: String?, content: String?) = "$type/${channel.orEmpty()}/${playlist.orEmpty()}/${content.orEmpty()}"

    /** Adds a video (its JSON as the SDK reads it) to a feed. */
    fun addVideo(video: JSONObject, type: String = "discover", channel: String? = null, playlist: String? = null, content: String? = null) =
        add(JSONObject().put("type", "video").put("video", video), type, channel, playlist, content)

    /** Adds a livestream to a feed. */
    fun addLivestream(livestream: JSONObject, type: String = "discover", channel: String? = null, playlist: String? = null) =
        add(JSONObject().put("type", "livestream").put("livestream", livestream), type, channel, playlist, null)

    private fun add(item: JSONObject, type: String, channel: String?, playlist: String?, content: String?) {
        synchronized(feeds) { feeds.getOrPut(feedKey(type, channel, playlist, content)) { mutableListOf() }.add(item) }
    }

    /** Adds a poll or question (`type`: poll/question, as the SDK reads it) to a video. */
    fun addInteraction(videoId: String, interaction: JSONObject) {
        synchronized(interactions) { interactions.getOrPut(videoId) { mutableListOf() }.add(interaction) }
    }

    /** Counts a poll's vote into its option's tally (and into the poll's total, where it gives one). */
    private fun countVote(interactionId: String, option: String) = synchronized(interactions) {
        val poll = interactions.values.flatten().firstOrNull { it.optString("id") == interactionId } ?: return@synchronized
        val options = poll.optJSONArray("options") ?: return@synchronized
        val chosen = List(options.length()) { options.getJSONObject(it) }.firstOrNull { it.optString("text") == option } ?: return@synchronized
        chosen.put("tally", chosen.optInt("tally") + 1)
        if (poll.has("total")) poll.put("total", poll.optInt("total") + 1)
    }

    /** Serves [bytes] at `<url>media/<name>`. */
    fun putMedia(name: String, bytes: ByteArray, contentType: String): String {
        synchronized(media) { media[name] = Media(bytes, contentType) }
        return "${url}media/$name"
    }

    private val replays = java.util.concurrent.ConcurrentHashMap<String, JSONArray>()

    /** Serves a replay's chat [messages] and [actions] (each with `elapsed_time`) at `api/live_streams/<id>/{messages,replay_actions}?since=`, a page at a time. */
    fun addLivestreamReplay(livestreamId: String, messages: JSONArray, actions: JSONArray) {
        replays["$livestreamId/messages"] = messages
        replays["$livestreamId/replay_actions"] = actions
    }

    private fun replayPage(key: String, since: Double): Triple<Int, String, ByteArray> {
        val items = replays[key] ?: return Triple(404, "text/plain", "not found".toByteArray())
        val after = List(items.length()) { items.getJSONObject(it) }.sortedBy { it.getDouble("elapsed_time") }
            .filter { it.getDouble("elapsed_time") >= since }
        val page = after.take(pageSize)
        val next = after.getOrNull(pageSize)?.getDouble("elapsed_time")
        val body = JSONObject().put(if (key.endsWith("/messages")) "messages" else "actions", JSONArray(page)).put("since", next ?: JSONObject.NULL)
        return Triple(200, "application/json", body.toString().toByteArray())
    }

    override fun close() = server.stop(0)
}
