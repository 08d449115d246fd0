/*
 * Stand-in for the IPTV panel the app signs in to: an Xtream-style player_api.php (account, live,
 * movie and series categories and streams, get_vod_info, get_series_info) and the media paths
 * /live|movie|series/<user>/<password>/<id>.<ext>, serving its own data file (stubs/data/panel.json)
 * and the tiny media files generated in stubs/media. "{server}" in the data stands for its own URL.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.net.URLDecoder

class PanelStub(private val data: JsonObject, private val mediaDir: File) : HttpHandler {
    private val gson = Gson()

    override fun handle(exchange: HttpExchange) = exchange.use {
        val path = exchange.requestURI.path
        val media = Regex("^/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.(\\w+)$").find(path)
        when {
            path == "/player_api.php" -> api(exchange, query(exchange.requestURI.rawQuery))
            path.startsWith("/images/") -> HttpFiles.sendFile(exchange, File(mediaDir, path.removePrefix("/images/")))
            media != null -> media(exchange, media.destructured.toList())
            else -> HttpFiles.send(exchange, 404, "not found".toByteArray(), "txt")
        }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun account(username: String?, password: String?): JsonObject? =
        data.getAsJsonArray("accounts").map { it.asJsonObject }
            .firstOrNull { it["username"].asString == username && it["password"].asString == password }

    private fun list(name: String): List<JsonObject> = data.getAsJsonArray(name).map { it.asJsonObject }

    private fun api(exchange: HttpExchange, params: Map<String, String>) {
        val account = account(params["username"], params["password"])
        val body: JsonElement = when {
            account == null -> JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) }
            else -> when (params["action"]) {
                null -> JsonObject().apply {
                    add("user_info", account.deepCopy().apply { addProperty("auth", 1) })
                    // Here server_info carries only url, taken from the request's Host header,
                    // which holds host and port together. A real Xtream-style panel's server_info
                    // also reports fields such as port, protocol, timezone and server time.
                    add("server_info", JsonObject().apply { addProperty("url", exchange.requestHeaders.getFirst("Host")) })
                }
                "get_live_categories" -> data["live_categories"]
                "get_vod_categories" -> data["vod_categories"]
                "get_series_categories" -> data["series_categories"]
                "get_live_streams" -> inCategory("live_streams", params["category_id"])
                "get_vod_streams" -> inCategory("vod_streams", params["category_id"])
                "get_series" -> inCategory("series", params["category_id"])
                "get_vod_info" -> {
                    val movie = list("vod_streams").firstOrNull { it["stream_id"].asString == params["vod_id"] }
                    JsonObject().apply {
                        add("info", data.getAsJsonObject("vod_info")[params["vod_id"]] ?: JsonNull.INSTANCE)
                        add("movie_data", movie ?: JsonNull.INSTANCE)
                    }
                }
                "get_series_info" -> {
                    val series = list("series").firstOrNull { it["series_id"].asString == params["series_id"] }
                    JsonObject().apply {
                        add("info", series ?: JsonNull.INSTANCE)
                        add("episodes", data.getAsJsonObject("series_episodes")[params["series_id"]] ?: JsonObject())
                    }
                }
                else -> JsonArray()
            }
        }
        val server = "http://" + exchange.requestHeaders.getFirst("Host")
        HttpFiles.send(exchange, 200, gson.toJson(body).replace("{server}", server).toByteArray(), "json")
    }

    private fun inCategory(name: String, categoryId: String?) = JsonArray().apply {
        list(name).filter { categoryId == null || it["category_id"].asString == categoryId }.forEach { add(it) }
    }

    /** A stream of the account's catalog; one marked stub_broken answers 404, as a dead source would. */
    private fun media(exchange: HttpExchange, parts: List<String>) {
        val (kind, username, password, id, extension) = parts
        if (account(username, password) == null) return HttpFiles.send(exchange, 401, "unauthorized".toByteArray(), "txt")
        val stream = when (kind) {
            "live" -> list("live_streams").firstOrNull { it["stream_id"].asString == id }
            "movie" -> list("vod_streams").firstOrNull { it["stream_id"].asString == id }
            else -> data.getAsJsonObject("series_episodes").entrySet().flatMap { season -> season.value.asJsonObject.entrySet() }
                .flatMap { it.value.asJsonArray.map { episode -> episode.asJsonObject } }.firstOrNull { it["id"].asString == id }
        }
        if (stream == null || stream["stub_broken"]?.asBoolean == true) {
            return HttpFiles.send(exchange, 404, "not found".toByteArray(), "txt")
        }
        when {
            // This playlist lists a single 12-second segment and ends with EXT-X-ENDLIST, so
            // players treat the live channel as a finished recording and never reload it. Under
            // HLS, a live playlist omits that tag and keeps adding segments.
            kind == "live" && extension == "m3u8" -> HttpFiles.send(
                exchange, 200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:12\n#EXTINF:12.0,\n$id.ts\n#EXT-X-ENDLIST\n".toByteArray(), "m3u8"
            )
            kind == "live" -> HttpFiles.sendFile(exchange, File(mediaDir, "live.$extension"))
            else -> HttpFiles.sendFile(exchange, File(mediaDir, "movie.$extension"))
        }
    }
}
