/*
 * Replaces the activity's shared category counts with a precomputed map, marks count loading as
 * finished and redraws the category list.
 */
package com.zennovex.zyon

import kotlinx.coroutines.CoroutineScope

class PreloadCategoryCounts(
    private val activity: SeriesActivity,
    private val counts: MutableMap<String, Int>,
    private val allCount: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        SeriesActivity.getCategoryCounts(activity).clear()
        SeriesActivity.getCategoryCounts(activity).putAll(counts)
        // Written after putAll, so allCount replaces any "all" entry that counts carries.
        SeriesActivity.getCategoryCounts(activity)["all"] = allCount
        SeriesActivity.setCountsLoading(activity, false)
        SeriesActivity.getCategoryAdapter(activity).notifyDataSetChanged()
    }
}
