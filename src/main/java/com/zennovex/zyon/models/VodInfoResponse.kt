/*
 * A movie's details as Gson decodes them from get_vod_info; PanelService caches one per user and
 * movie id.
 */
package com.zennovex.zyon.models

import com.google.gson.annotations.SerializedName

/** The panel's get_vod_info; info holds no field for a movie the panel has no details of. */
data class VodInfoResponse(val info: Info?) {
    data class Info(
        @SerializedName("movie_image") val movieImage: String?,
        @SerializedName("backdrop_path") val backdropPath: List<String>?,
        val plot: String?,
        val genre: String?,
        val duration: String?,
        val director: String?,
        val cast: String?
    )
}
