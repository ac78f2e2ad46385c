// Stand-in for the video SDK's livestream channel server (Phoenix channels over a websocket), which can't be had:
// a small websocket server on 127.0.0.1 speaking the Phoenix channel protocol (JSON arrays, vsn 2.0.0). Each topic
// `livestream:<id>` keeps the state a run puts into it (`state(topic)`: pinned message, announcement, highlighted
// products, ...), answers joins with it plus the chat history, the viewer count and the viewer's username, keeps the
// chat (`new_message`), usernames (`update_username`) and hearts, and sends to the joined viewers what a run
// broadcasts. What viewers push is kept in `received`.
package com.zendevia.server

import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class LivestreamChannelServer : AutoCloseable {
    data class Push(val topic: String, val event: String, val payload: JSONObject)

    private inner class Client(val socket: Socket) {
        val out: OutputStream = socket.getOutputStream()
        val usernames = ConcurrentHashMap<String, String>()
        val joinRefs = ConcurrentHashMap<String, String>()

        fun send(message: JSONArray) = synchronized(out) {
            val bytes = message.toString().toByteArray()
            out.write(0x81)
            when {
                bytes.size < 126 -> out.write(bytes.size)
                bytes.size < 65536 -> { out.write(126); out.write(bytes.size shr 8); out.write(bytes.size and 0xff) }
                else -> { out.write(127); for (i in 7 downTo 0) out.write(((bytes.size.toLong() shr (8 * i)) and 0xff).toInt()) }
            }
            out.write(bytes)
            out.flush()
        }
    }

    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val members = ConcurrentHashMap<String, MutableList<Client>>()
    private val states = ConcurrentHashMap<String, JSONObject>()
    private val startedAt = ConcurrentHashMap<String, Long>()
    private val ids = AtomicInteger()
    val received: MutableList<Push> = CopyOnWriteArrayList()

    val url: String get() = "ws://127.0.0.1:${server.localPort}/socket/websocket"

    init {
        thread(isDaemon = true, name = "livestream-channel-server") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { serve(Client(socket)) }.onFailure { if (it !is java.io.IOException) it.printStackTrace() }; leaveAll(socket) }
            }
        }
    }

    /** The state of [topic] sent with each join reply: `messages`, `pinned_message`, `announcement`, ... */
    fun state(topic: String): JSONObject = states.getOrPut(topic) { JSONObject().put("messages", JSONArray()) }

    /** The number of viewers joined to [topic]. */
    fun viewers(topic: String): Int = members[topic]?.size ?: 0

    /** Sends [event] with [payload] to every viewer joined to [topic]. */
    fun broadcast(topic: String, event: String, payload: JSONObject = JSONObject()) =
        members[topic].orEmpty().forEach { runCatching { it.send(JSONArray(listOf(null, null, topic, event, payload))) } }

    private fun serve(client: Client) {
        val input = DataInputStream(client.socket.getInputStream())
        // A request without a Sec-WebSocket-Key header gets no HTTP answer here, because the
        // socket is simply closed. RFC 6455 has the server reply with an HTTP error code such as
        // 400 instead.
        val key = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
            .firstOrNull { it.startsWith("Sec-WebSocket-Key:", ignoreCase = true) }?.substringAfter(":")?.trim() ?: return
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()),
        )
        synchronized(client.out) {
            client.out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
            client.out.flush()
        }
        while (true) {
            val first = input.readUnsignedByte()
            val second = input.readUnsignedByte()
            val length = when (val len = second and 0x7f) {
                126 -> input.readUnsignedShort().toLong()
                127 -> input.readLong()
                else -> len.toLong()
            }
            // A client frame without the mask bit is read as it is here. RFC 6455 has the server
            // close the connection on any unmasked client frame.
            val mask = ByteArray(4).also { if (second and 0x80 != 0) input.readFully(it) }
            val data = ByteArray(length.toInt()).also { input.readFully(it) }
            if (second and 0x80 != 0) data.indices.forEach { data[it] = (data[it].toInt() xor mask[it % 4].toInt()).toByte() }
            // Only text and close frames are acted on, and the FIN bit is never checked. A ping
            // gets no pong here, though RFC 6455 requires one. The first frame of a fragmented
            // message is parsed as JSON on its own, and its continuation frames are dropped.
            when (first and 0x0f) {
                1 -> handle(client, JSONArray(String(data)))
                // A close frame ends the read loop without a close frame being sent back, and
                // leaveAll then closes the socket. RFC 6455 has the receiving side answer with its
                // own close frame first.
                8 -> return
            }
        }
    }

    private fun readLine(input: DataInputStream): String? {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return null
            if (c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    private fun handle(client: Client, message: JSONArray) {
        val (joinRef, ref) = message.opt(0).takeIf { it != JSONObject.NULL } to message.opt(1)
        val topic = message.getString(2)
        val event = message.getString(3)
        val payload = message.optJSONObject(4) ?: JSONObject()
        fun reply(status: String, response: JSONObject = JSONObject()) =
            client.send(JSONArray(listOf(joinRef ?: client.joinRefs[topic], ref, topic, "phx_reply", JSONObject().put("status", status).put("response", response))))
        if (topic != "phoenix") received.add(Push(topic, event, payload))
        when (event) {
            "heartbeat" -> reply("ok")
            "phx_join" -> {
                client.joinRefs[topic] = joinRef.toString()
                startedAt.putIfAbsent(topic, System.currentTimeMillis())
                members.getOrPut(topic) { CopyOnWriteArrayList() }.add(client)
                val username = client.usernames.getOrPut(topic) { "guest-${ids.incrementAndGet()}" }
                reply("ok", JSONObject(synchronized(state(topic)) { state(topic).toString() }).put("viewer_count", viewers(topic)).put("username", username))
                broadcast(topic, "viewer_count", JSONObject().put("count", viewers(topic)))
            }
            "phx_leave" -> {
                reply("ok")
                members[topic]?.remove(client)
                broadcast(topic, "viewer_count", JSONObject().put("count", viewers(topic)))
            }
            "new_message" -> {
                val text = payload.optString("text")
                if (text.isBlank()) return reply("error", JSONObject().put("reason", "empty message"))
                val chat = JSONObject().put("id", "m${ids.incrementAndGet()}").put("username", client.usernames[topic]).put("user_type", "viewer")
                    .put("text", text).put("elapsed_time", (System.currentTimeMillis() - (startedAt[topic] ?: 0L)) / 1000.0)
                synchronized(state(topic)) { state(topic).getJSONArray("messages").put(chat) }
                reply("ok")
                broadcast(topic, "new_message", chat)
            }
            "update_username" -> {
                val username = payload.optString("username").trim()
                if (username.isEmpty()) return reply("error", JSONObject().put("reason", "empty username"))
                client.usernames[topic] = username
                reply("ok", JSONObject().put("username", username))
            }
            "heart" -> synchronized(state(topic)) {
                state(topic).put("hearts", state(topic).optInt("hearts") + 1)
                reply("ok", JSONObject().put("hearts", state(topic).getInt("hearts")))
            }
            else -> reply("ok")
        }
    }

    private fun leaveAll(socket: Socket) {
        members.forEach { (topic, clients) ->
            if (clients.removeIf { it.socket == socket }) broadcast(topic, "viewer_count", JSONObject().put("count", viewers(topic)))
        }
        runCatching { socket.close() }
    }

    override fun close() {
        server.close()
        members.values.flatten().forEach { runCatching { it.socket.close() } }
    }
}
