/*
 * One episode of a series, as Gson decodes it from the panel's episode list.
 */
package com.zennovex.zyon.models

import com.google.gson.annotations.SerializedName

data class SeriesEpisode(
    val id: String,
    @SerializedName("episode_num") val episodeNumber: Int?,
    val title: String?,
    val season: Int?,
    @SerializedName("container_extension") val containerExtension: String?
)
