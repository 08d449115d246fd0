package com.zennovex.zyon.utils

import android.content.Context
import com.zennovex.zyon.models.SeriesInfoResponse

/** The panel's series details (episodes) already fetched, per username. */
class SeriesDetailsCache private constructor(context: Context) : UserJsonStore(context, "series_details") {

    fun get(username: String, seriesId: Int): SeriesInfoResponse? =
        read(username, "series_$seriesId", SeriesInfoResponse::class.java)

    fun put(username: String, seriesId: Int, details: SeriesInfoResponse) = write(username, "series_$seriesId", details)

    companion object {
        fun getInstance(context: Context) = SeriesDetailsCache(context.applicationContext)
    }
}
