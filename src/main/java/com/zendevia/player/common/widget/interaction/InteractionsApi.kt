/*
 * Fetches a video's interaction list over HttpURLConnection and splits it into poll states and
 * questions, and posts one answer for an interaction. Both calls run on the IO dispatcher. They
 * build their URLs from the configured base, given exactly one trailing slash, plus URL-encoded
 * ids. A read throws IOException on a non-200 reply, while answer turns an IOException or a
 * non-200 code into an AnswerResult.
 */
package com.zendevia.player.common.widget.interaction

import com.zendevia.common.Interaction
import com.zendevia.network.http.HttpClientConfigProvider
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The interactions (polls, questions) of one video on the SDK's server, and the viewer's answers:
 * `GET <base>videos/<id>/interactions`, `POST <base>interactions/<id>/answers`.
 */
class InteractionsApi(private val config: HttpClientConfigProvider, private val videoId: String) {
    /** A poll with the server's state: ended polls show their tally. */
    data class PollState(val poll: Interaction.Poll, val isEnded: Boolean)

    sealed interface AnswerResult {
        object Success : AnswerResult
        object AlreadyAnswered : AnswerResult
        data class Failed(val cause: String) : AnswerResult
    }

    /**
     * Only entries whose type is exactly "poll" are kept. A missing id, prompt or options array
     * throws a JSONException, while missing flags, tallies and totals fall back to false and 0.
     */
    suspend fun polls(): List<PollState> = interactions().filter { it.optString("type") == "poll" }.map { json ->
        val options = json.getJSONArray("options")
        PollState(
            Interaction.Poll(
                json.getString("id"), json.getString("prompt"),
                List(options.length()) { options.getJSONObject(it) }.map {
                    Interaction.Poll.PollOption(it.getString("text"), it.optBoolean("isSelected"), it.optInt("tally"))
                },
                json.optInt("total"),
            ),
            json.optBoolean("ended"),
        )
    }

    suspend fun questions(): List<Interaction.Question> = interactions().filter { it.optString("type") == "question" }.map {
        Interaction.Question(it.getString("id"), it.getString("prompt"), it.optBoolean("isEmailRequired"))
    }

    suspend fun answer(interactionId: String, answer: JSONObject): AnswerResult = withContext(Dispatchers.IO) {
        try {
            val connection = URL(base() + "interactions/" + encode(interactionId) + "/answers").openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // videoId is put into the caller's JSONObject itself before sending, so the object
                // passed in comes back changed.
                connection.outputStream.use { it.write(answer.put("videoId", videoId).toString().toByteArray()) }
                // Reading responseCode sends the request. A 409 means the viewer already answered,
                // and any other code, for example 500, becomes Failed("HTTP 500").
                when (connection.responseCode) {
                    HttpURLConnection.HTTP_OK -> AnswerResult.Success
                    HttpURLConnection.HTTP_CONFLICT -> AnswerResult.AlreadyAnswered
                    else -> AnswerResult.Failed("HTTP ${connection.responseCode}")
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Only IOException is caught, so other failures reach the caller. An exception with no
            // message is reported by its class name.
            AnswerResult.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    private suspend fun interactions(): List<JSONObject> = withContext(Dispatchers.IO) {
        val connection = URL(base() + "videos/" + encode(videoId) + "/interactions").openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            val array = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("interactions")
            List(array.length()) { array.getJSONObject(it) }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * "base" and "base//" both become "base/", so the path segments joined after it never double
     * or lose a slash.
     */
    private fun base() = config.baseUrl.trimEnd('/') + "/"

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
