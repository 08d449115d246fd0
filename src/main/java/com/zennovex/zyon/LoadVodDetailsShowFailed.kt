/*
 * Shows only the catalog's year, genre and rating for a movie whose details request failed.
 */
package com.zennovex.zyon

import com.zennovex.zyon.models.VodStream

internal class LoadVodDetailsShowFailed(
    private val activity: VodActivity,
    private val stream: VodStream
) {
    /**
     * Passes only the stream; no details response is involved here.
     */
    fun execute() {
        activity.showVodDetails(stream)
    }
}
