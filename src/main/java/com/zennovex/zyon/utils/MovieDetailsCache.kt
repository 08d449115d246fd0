package com.zennovex.zyon.utils

import android.content.Context
import com.zennovex.zyon.models.VodInfoResponse
import com.zennovex.zyon.models.WatchHistory

/** The panel's movie details already fetched, and the watch history of each profile, per username. */
class MovieDetailsCache private constructor(context: Context) : UserJsonStore(context, "movie_details") {

    fun get(username: String, vodId: Int): VodInfoResponse? = read(username, "vod_$vodId", VodInfoResponse::class.java)

    fun put(username: String, vodId: Int, details: VodInfoResponse) = write(username, "vod_$vodId", details)

    fun getWatchHistory(profileId: Long, username: String): WatchHistory? =
        read(username, "watch_$profileId", WatchHistory::class.java)

    fun saveWatchProgress(profileId: Long, username: String, positionMs: Long, durationMs: Long) =
        write(username, "watch_$profileId", WatchHistory(profileId, username, positionMs, durationMs, System.currentTimeMillis()))

    companion object {
        fun getInstance(context: Context) = MovieDetailsCache(context.applicationContext)
    }
}
