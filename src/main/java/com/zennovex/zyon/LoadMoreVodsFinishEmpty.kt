/*
 * Ends VodActivity.loadMore after an empty page; endReached, set just before, stops further loads.
 */
package com.zennovex.zyon

internal class LoadMoreVodsFinishEmpty(
    private val activity: VodActivity
) {
    /**
     * Clears the loading flag only; the list and adapter stay unchanged.
     */
    fun execute() {
        activity.isLoadingMore = false
    }
}
