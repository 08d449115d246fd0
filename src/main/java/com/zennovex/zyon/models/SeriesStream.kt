/*
 * A series as Gson decodes it from the panel, indexed by series_id and by its display name.
 */
package com.zennovex.zyon.models

import com.google.gson.annotations.SerializedName

data class SeriesStream(
    @SerializedName("series_id") val seriesId: Int,
    val name: String?,
    val title: String?,
    val year: String?,
    val genre: String?,
    val plot: String?,
    val cover: String?,
    @SerializedName("backdrop_path") val backdropPath: List<String>?,
    @SerializedName("category_id") override val categoryId: String?
) : CatalogItem {
    override val catalogId get() = seriesId
    /**
     * A blank title falls back to name: a title of "" with a name of "Show" gives "Show".
     */
    override val catalogName get() = title?.takeIf { it.isNotBlank() } ?: name
}
