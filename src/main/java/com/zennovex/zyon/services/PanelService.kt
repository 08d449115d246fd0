/*
 * Talks to the panel's player_api.php and to the provider's configuration endpoint over
 * HttpURLConnection, blocking the calling thread. login checks an account and returns the
 * SavedAuth to keep. syncAll pulls every kind's categories and streams into AppDatabase, then
 * refreshes the provider's logo and settings. getVodInfo and getSeriesInfo serve details through
 * per-user caches. Every request goes through api, fetch and open, so a non-200 reply or a network
 * failure surfaces as an IOException.
 */
package com.zennovex.zyon.services

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.CatalogItem
import com.zennovex.zyon.models.Category
import com.zennovex.zyon.models.SavedAuth
import com.zennovex.zyon.models.SeriesInfoResponse
import com.zennovex.zyon.models.VodInfoResponse
import com.zennovex.zyon.navigation.HorizonRegistry
import com.zennovex.zyon.network.NetworkConfig
import com.zennovex.zyon.utils.MovieDetailsCache
import com.zennovex.zyon.utils.SeriesDetailsCache
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The IPTV panel's player_api.php (account, catalog, details) and the provider's configuration. */
class PanelService(private val context: Context, private val db: AppDatabase) {
    private val gson = Gson()

    /** Checks the account on the panel; a refused one throws with the message to show. */
    fun login(serverUrl: String, username: String, password: String): SavedAuth {
        // Spaces and trailing slashes are trimmed so api can add "/player_api.php" with one slash;
        // the trimmed server is the one saved.
        val server = serverUrl.trim().trimEnd('/')
        // The request carries no action, and its reply is read for the user_info object.
        val userInfo = gson.fromJson(fetch(api(server, username, password, null)), JsonObject::class.java)
            ?.getAsJsonObject("user_info")
        // Anything but auth 1, a missing user_info included, throws with the message shown for a
        // refused login.
        if (userInfo?.get("auth")?.asInt != 1) throw IOException("Usuário ou senha inválidos")
        // A JSON null or a missing exp_date gives a null expDate.
        val expDate = userInfo.get("exp_date")?.takeIf { it.isJsonPrimitive }?.asString
        return SavedAuth(username, password, server, expDate)
    }

    /**
     * Replaces the account's whole catalog (categories and streams of each kind) and the provider's
     * configuration; [force] also drops the movie and series details fetched before.
     */
    fun syncAll(auth: SavedAuth, force: Boolean) {
        // Kinds go in enum order (LIVE, VOD, SERIES), each saved in its own transaction. A failed
        // request throws out of the loop, leaving earlier kinds updated and later ones as they
        // were.
        for (kind in AppDatabase.Kind.values()) {
            val (categoriesAction, streamsAction) = when (kind) {
                AppDatabase.Kind.LIVE -> "get_live_categories" to "get_live_streams"
                AppDatabase.Kind.VOD -> "get_vod_categories" to "get_vod_streams"
                AppDatabase.Kind.SERIES -> "get_series_categories" to "get_series"
            }
            val categories: List<Category> =
                gson.fromJson(fetch(api(auth, categoriesAction)), object : TypeToken<List<Category>>() {}.type)
            // getParameterized builds List of kind.type, so Gson creates the concrete stream class
            // of that kind.
            val streams: List<CatalogItem> =
                gson.fromJson(fetch(api(auth, streamsAction)), TypeToken.getParameterized(List::class.java, kind.type).type)
            db.replaceCatalog(auth.username, kind, categories, streams)
        }
        if (force) {
            MovieDetailsCache.getInstance(context).clearFor(auth.username)
            SeriesDetailsCache.getInstance(context).clearFor(auth.username)
        }
        // The configuration comes last, so a failure there throws after the catalog is already
        // saved.
        syncProviderConfig()
    }

    private fun syncProviderConfig() {
        val endpoint = HorizonRegistry.getConfigEndpoint(context)
        val config = gson.fromJson(fetch(endpoint), JsonObject::class.java)
        // Gives null when the field is missing or is not a plain value, such as a JSON null or an
        // array.
        fun text(name: String) = config.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        config.get("logo_url")?.asString?.let { logo ->
            val bytes = open(URL(URL(endpoint), logo).toString()).inputStream.use { it.readBytes() }
            File(context.filesDir, LOGO_FILE).writeBytes(bytes)
        }
        // A null from text makes putString remove the key, so an id list absent from the config
        // clears the stored one; a missing layout stores 0.
        prefs(context).edit()
            .putInt(KEY_LAYOUT, config.get(KEY_LAYOUT)?.asInt ?: 0)
            .putString(KEY_SPORTS, text(KEY_SPORTS))
            .putString(KEY_NOVELAS, text(KEY_NOVELAS))
            .putString(KEY_KIDS, text(KEY_KIDS))
            .apply()
    }

    /** The movie's details, from the cache or else from the panel. */
    fun getVodInfo(auth: SavedAuth, vodId: Int): VodInfoResponse {
        val cache = MovieDetailsCache.getInstance(context)
        // A cache hit makes no request; a miss fetches the details, stores the reply for this user
        // and movie, and returns it.
        return cache.get(auth.username, vodId) ?: gson.fromJson(
            fetch(api(auth, "get_vod_info") + "&vod_id=$vodId"), VodInfoResponse::class.java
        ).also { cache.put(auth.username, vodId, it) }
    }

    /** The series' episodes by season, from the cache or else from the panel. */
    fun getSeriesInfo(auth: SavedAuth, seriesId: Int): SeriesInfoResponse {
        val cache = SeriesDetailsCache.getInstance(context)
        return cache.get(auth.username, seriesId) ?: gson.fromJson(
            fetch(api(auth, "get_series_info") + "&series_id=$seriesId"), SeriesInfoResponse::class.java
        ).also { cache.put(auth.username, seriesId, it) }
    }

    private fun api(auth: SavedAuth, action: String) = api(auth.serverUrl, auth.username, auth.password, action)

    /**
     * Username and password are encoded. action is appended as given, and it is left out when
     * null, as in login.
     */
    private fun api(server: String, username: String, password: String, action: String?) =
        "$server/player_api.php?username=${encode(username)}&password=${encode(password)}" +
            (action?.let { "&action=$it" } ?: "")

    /**
     * Form encoding, so "a b&c" becomes "a+b%26c".
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    /**
     * The whole body is read as UTF-8 text, Kotlin's default for reader, and the stream is closed
     * afterwards.
     */
    private fun fetch(url: String): String = open(url).inputStream.use { it.reader().readText() }

    private fun open(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            // These are set before responseCode is read below, because reading it sends the
            // request.
            connectTimeout = 10_000
            readTimeout = 30_000
            setRequestProperty("User-Agent", NetworkConfig.buildUserAgent("Zyon"))
            // Any status other than 200 throws with the code and the URL.
            if (responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP $responseCode: $url")
        }

    companion object {
        private const val LOGO_FILE = "provider_logo.png"
        private const val KEY_LAYOUT = "layout_type"
        private const val KEY_SPORTS = "sport_category_ids"
        private const val KEY_NOVELAS = "novelas_category_ids"
        private const val KEY_KIDS = "kids_category_ids"

        private fun prefs(context: Context) = context.getSharedPreferences("provider_config", Context.MODE_PRIVATE)

        fun getProviderType(context: Context) = prefs(context).getInt(KEY_LAYOUT, 0)
        fun getSportsIds(context: Context) = prefs(context).getString(KEY_SPORTS, null)
        fun getNovelasIds(context: Context) = prefs(context).getString(KEY_NOVELAS, null)
        fun getKidsIds(context: Context) = prefs(context).getString(KEY_KIDS, null)
        /**
         * Null until syncProviderConfig has saved a logo.
         */
        fun getLogoFile(context: Context) = File(context.filesDir, LOGO_FILE).takeIf { it.isFile }
    }
}
