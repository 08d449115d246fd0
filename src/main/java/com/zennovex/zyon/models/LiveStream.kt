/*
 * A live channel as Gson decodes it from the panel; its stream_id and name serve as the catalog id
 * and name.
 */
package com.zennovex.zyon.models

import com.google.gson.annotations.SerializedName

data class LiveStream(
    @SerializedName("stream_id") val streamId: Int,
    val name: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    val thumbnail: String?,
    @SerializedName("category_id") override val categoryId: String?
) : CatalogItem {
    override val catalogId get() = streamId
    override val catalogName get() = name
}
