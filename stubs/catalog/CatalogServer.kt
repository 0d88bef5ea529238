// Stands in for the app's catalog API server (WiWiApi): serves catalog.json on 127.0.0.1 over HTTP.
package catalog

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * `GET countries`, `GET countries/{code}/channels`, `GET countries/{code}/channels/{slug}/videos?page&limit`
 * under [baseUrl]. An unknown country, channel or path answers 404 with `{"success":false,"error":...}`.
 * [failWith], when set, makes every call answer that HTTP status (for error screens).
 */
class CatalogServer(private val port: Int = 0, private val catalog: JsonObject = loadCatalog()) {
    private var server: HttpServer? = null
    private val gson = GsonBuilder().serializeNulls().create()

    @Volatile var failWith: Int? = null

    val boundPort: Int get() = server?.address?.port ?: error("CatalogServer is not started")
    /** "http://127.0.0.1:PORT/api/v1/", the Retrofit base URL. */
    val baseUrl: String get() = "http://127.0.0.1:$boundPort/api/v1/"

    fun start(): CatalogServer = apply {
        check(server == null) { "CatalogServer already started" }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/api/v1/") { exchange ->
                try {
                    handle(exchange)
                } catch (e: Exception) {
                    runCatching { respond(exchange, 500, errorBody("Catalog stand-in failed: $e")) }
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        failWith?.let { return respond(exchange, it, errorBody("Catalog unavailable (HTTP $it)")) }
        if (exchange.requestMethod != "GET") return respond(exchange, 405, errorBody("Method not allowed"))
        val parts = uri.rawPath.removePrefix("/api/v1/").split('/').filter { it.isNotEmpty() }
            .map { URLDecoder.decode(it, Charsets.UTF_8) }
        val query = parseQuery(uri.rawQuery)
        val (status, body) = when {
            parts == listOf("countries") -> 200 to countries()
            parts.size == 3 && parts[0] == "countries" && parts[2] == "channels" ->
                country(parts[1])?.let { 200 to channels(it) } ?: (404 to errorBody("Unknown country: ${parts[1]}"))
            parts.size == 5 && parts[0] == "countries" && parts[2] == "channels" && parts[4] == "videos" -> {
                val country = country(parts[1])
                val channel = country?.let { channel(it, parts[3]) }
                when {
                    country == null -> 404 to errorBody("Unknown country: ${parts[1]}")
                    channel == null -> 404 to errorBody("Unknown channel: ${parts[3]}")
                    else -> 200 to videos(country, channel, query["page"]?.toIntOrNull() ?: 1, query["limit"]?.toIntOrNull() ?: 100)
                }
            }
            else -> 404 to errorBody("Not found: ${uri.rawPath}")
        }
        respond(exchange, status, body)
    }

    private fun countries() = JsonObject().apply {
        val list = countryList().map { it.without("channels", "categories") }
        addProperty("success", true)
        addProperty("count", list.size)
        add("countries", list.toJsonArray())
    }

    private fun channels(country: JsonObject) = JsonObject().apply {
        val channels = country.getAsJsonArray("channels").map { it.asJsonObject }
        val bySlug = channels.associateBy { it.str("slug") }
        addProperty("success", true)
        add("country", country.only("code", "name", "nativeName", "flagEmoji", "flagImageUrl"))
        addProperty("count", channels.size)
        add("channels", channels.map { it.without("videos") }.toJsonArray())
        add("categories", country.getAsJsonArray("categories").map { element ->
            val category = element.asJsonObject
            val members = category.getAsJsonArray("channels").mapNotNull { bySlug[it.asString]?.without("videos") }
            category.only("slug", "title", "sortOrder").apply {
                addProperty("count", members.size)
                add("channels", members.toJsonArray())
            }
        }.toJsonArray())
    }

    private fun videos(country: JsonObject, channel: JsonObject, requestedPage: Int, requestedLimit: Int) = JsonObject().apply {
        val all = channel.getAsJsonArray("videos").toList()
        val page = requestedPage.coerceAtLeast(1)
        val limit = requestedLimit.coerceAtLeast(1)
        val lastPage = maxOf(1, (all.size + limit - 1) / limit)
        val offset = (page - 1).toLong() * limit
        val slice = if (offset >= all.size) emptyList() else all.drop(offset.toInt()).take(limit)
        addProperty("success", true)
        add("country", country.only("code"))
        add("channel", channel.only("slug", "title", "sourceType", "availabilityScope"))
        addProperty("count", slice.size)
        add("pagination", JsonObject().apply {
            addProperty("page", page)
            addProperty("limit", limit)
            addProperty("total", all.size)
            addProperty("lastPage", lastPage)
            addProperty("hasMore", page < lastPage)
        })
        add("videos", slice.toJsonArray())
    }

    private fun countryList() = catalog.getAsJsonArray("countries").map { it.asJsonObject }
    private fun country(code: String) = countryList().firstOrNull { it.str("code").equals(code, ignoreCase = true) }
    private fun channel(country: JsonObject, slug: String) =
        country.getAsJsonArray("channels").map { it.asJsonObject }.firstOrNull { it.str("slug").equals(slug, ignoreCase = true) }

    private fun errorBody(message: String) = JsonObject().apply {
        addProperty("success", false)
        addProperty("error", message)
    }

    private fun respond(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val RESOURCE = "/catalog/catalog.json"

        /** The class-path resource (the build copies stubs/catalog/catalog.json there). */
        fun loadCatalog(): JsonObject {
            val text = CatalogServer::class.java.getResourceAsStream(RESOURCE)?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: error("Catalog data not found: $RESOURCE")
            return JsonParser.parseString(text).asJsonObject
        }

        private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }

        private fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        private fun JsonObject.only(vararg keys: String) = JsonObject().also { copy -> keys.forEach { k -> get(k)?.let { copy.add(k, it) } } }
        private fun JsonObject.without(vararg keys: String) = JsonObject().also { copy -> entrySet().filter { it.key !in keys }.forEach { copy.add(it.key, it.value) } }
        private fun List<JsonElement>.toJsonArray() = JsonArray().also { array -> forEach(array::add) }
    }
}

/** Runs the stand-in on its own: `CatalogServerKt [port]` (default 8080); stops with the process. */
fun main(args: Array<String>) {
    val server = CatalogServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("Catalog API stand-in at ${server.baseUrl}")
}
