/*
 * One search hit ready for display, with room for the live, movie or series stream behind it.
 */
package com.zennovex.zyon.models

data class SearchResultItem(
    val id: Int,
    val title: String,
    val subtitle: String,
    val imageUrl: String?,
    val type: SearchResultType,
    val liveStream: LiveStream? = null,
    val vodStream: VodStream? = null,
    val seriesStream: SeriesStream? = null
)
