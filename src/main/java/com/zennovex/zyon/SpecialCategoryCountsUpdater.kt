/*
 * Sets the "favorites" and "recent" entries of the activity's category counts to the sizes of the
 * given lists. It leaves the other entries as they are and redraws the category list only when
 * refreshAdapter is true.
 */
package com.zennovex.zyon

import com.zennovex.zyon.models.SeriesStream
import kotlinx.coroutines.CoroutineScope

class SpecialCategoryCountsUpdater(
    private val activity: SeriesActivity,
    private val favorites: List<SeriesStream>,
    private val recent: List<SeriesStream>,
    private val refreshAdapter: Boolean
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs as a suspend block and never uses its CoroutineScope argument.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        SeriesActivity.getCategoryCounts(activity)["favorites"] = favorites.size
        SeriesActivity.getCategoryCounts(activity)["recent"] = recent.size
        if (refreshAdapter) {
            SeriesActivity.getCategoryAdapter(activity).notifyDataSetChanged()
        }
    }
}
