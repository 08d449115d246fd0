/*
 * A movie as Gson decodes it from the panel, indexed by stream_id and by its display name.
 * episodeRunTimeAsLong reads the text run time as a number, so " 95 " gives 95 and "95 min" gives
 * null.
 */
package com.zennovex.zyon.models

import com.google.gson.annotations.SerializedName

data class VodStream(
    @SerializedName("stream_id") val streamId: Int,
    val name: String?,
    val title: String?,
    val year: String?,
    val genre: String?,
    val rating: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("episode_run_time") val episodeRunTime: String?,
    @SerializedName("category_id") override val categoryId: String?
) : CatalogItem {
    /** The run time in minutes, null when the panel sends none or no number. */
    val episodeRunTimeAsLong: Long?
        get() = episodeRunTime?.trim()?.toLongOrNull()
    override val catalogId get() = streamId
    /**
     * A blank title falls back to name, the same rule as in SeriesStream.
     */
    override val catalogName get() = title?.takeIf { it.isNotBlank() } ?: name
}
