/*
 * Builds and runs HTTP requests for the SDK's API. A request is made through its builder, which
 * defaults to GET with no query. HttpClient joins the request to the configured base URL, runs it
 * on the IO dispatcher and reports the body or the failure as a RequestState, without throwing.
 */
package com.zendevia.network.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A request to the SDK's API: a path under the base URL, or a full URL. */
class HttpRequest private constructor(val path: String, val fullUrl: String?, val method: Method, val queryParameters: Map<String, String>) {
    enum class Method { GET, POST, PUT, DELETE }

    class Builder(private val path: String) {
        private var fullUrl: String? = null
        private var method = Method.GET
        private var queryParameters = emptyMap<String, String>()

        fun fullUrl(url: String) = apply { fullUrl = url }
        fun method(method: Method) = apply { this.method = method }
        fun queryParameters(parameters: Map<String, String>) = apply { queryParameters = parameters }
        fun build() = HttpRequest(path, fullUrl, method, queryParameters)
    }
}

/** The outcome of a request: the body of a 2xx answer, or the error. */
sealed interface RequestState {
    data class Success(val value: String) : RequestState
    data class Error(val e: Exception) : RequestState
}

/** Runs requests against the API base URL of [config]. */
class HttpClient(private val config: HttpClientConfigProvider) {
    suspend fun execute(request: HttpRequest): RequestState = withContext(Dispatchers.IO) {
        // Only values are URL-encoded and keys go as given. The map's iteration order sets the
        // parameter order.
        val query = request.queryParameters.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        // A full URL replaces both base and path but still gets the query. Otherwise slashes are
        // trimmed on both sides of the join, so a base ending in /v1/ and the path /feed give
        // .../v1/feed.
        val url = (request.fullUrl ?: (config.baseUrl.trimEnd('/') + "/" + request.path.trimStart('/'))) +
            if (query.isEmpty()) "" else "?$query"
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.method.name
                // Any status outside 200..299 throws here and ends as RequestState.Error, with the
                // status and URL in the message.
                if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $url")
                RequestState.Success(connection.inputStream.bufferedReader().readText())
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Because Exception is caught, malformed URLs, connection failures and read errors
            // also end as Error.
            RequestState.Error(e)
        }
    }
}
