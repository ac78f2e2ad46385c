// Stand-in for the consent servers, which can't be had: a small HTTP server on 127.0.0.1 that answers
// what core.ConsentApiClient and app.consent.PreferenceViewModel ask, from the data a run gives it in
// [root]:
//   countries.json          {"<ip>" or "*": {"country": "DE", "state": "BE", "gdprApplies": true}}
//   <domain>/config.json    {"defaultCategory": "...", "behavior": {"<country>" or "*": "expressed"|"implied"},
//                            "gcmDefaults": {...}, "advertiserConsentConfig": {...}}
//   <domain>/public/...     the consent page's web assets (index.html, ...), sent zipped
// Consent submissions are kept in [submitted] and appended to submitted.json.
package consent.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ConsentServer(private val root: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val submitted = CopyOnWriteArrayList<JSONObject>()
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    /** Starts serving and points the app's consent client at this server (the setting `consent.server`). */
    fun start() = apply {
        server.start()
        System.setProperty("consent.server", url)
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val domain = query["domain"].orEmpty()
        val config = File(root, "$domain/config.json").takeIf { it.isFile }?.let { JSONObject(it.readText()) }
        val body: ByteArray? = when (exchange.requestURI.path) {
            "/country" -> {
                val countries = File(root, "countries.json").takeIf { it.isFile }?.let { JSONObject(it.readText()) } ?: JSONObject()
                val found = countries.optJSONObject(query["ip"].orEmpty()) ?: countries.optJSONObject("*") ?: JSONObject()
                JSONObject(found.toString()).apply {
                    config?.let { put("defaultCategory", it.optString("defaultCategory")).put("behavior", behavior(it, found.optString("country"))) }
                }.toString().toByteArray()
            }
            "/config" -> config?.let {
                JSONObject().put("behavior", behavior(it, query["country"].orEmpty()))
                    .put("gcmDefaults", it.opt("gcmDefaults")?.toString())
                    .put("advertiserConsentConfig", it.opt("advertiserConsentConfig")?.toString()).toString().toByteArray()
            }
            "/consent" -> {
                val report = JSONObject(exchange.requestBody.readBytes().decodeToString())
                submitted += report
                File(root, "submitted.json").appendText("$report\n")
                ByteArray(0)
            }
            "/assets" -> File(root, "$domain/public").takeIf { it.isDirectory }?.let { zip(it) }
            else -> null
        }
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || body.isEmpty()) -1 else body.size.toLong())
        body?.let { exchange.responseBody.write(it) }
    }

    private fun behavior(config: JSONObject, country: String): String? = when (val b = config.opt("behavior")) {
        is JSONObject -> b.optString(country.lowercase(), b.optString("*"))
        else -> b?.toString()
    }

    private fun zip(dir: File) = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            dir.walkTopDown().filter { it.isFile }.forEach {
                zip.putNextEntry(ZipEntry(it.relativeTo(dir).invariantSeparatorsPath))
                zip.write(it.readBytes())
            }
        }
    }.toByteArray()
}
