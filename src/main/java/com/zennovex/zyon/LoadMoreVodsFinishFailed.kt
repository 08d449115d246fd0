/*
 * Ends VodActivity.loadMore after the page query threw, so a later scroll retries the same offset.
 */
package com.zennovex.zyon

internal class LoadMoreVodsFinishFailed(
    private val activity: VodActivity
) {
    /**
     * Clears the loading flag only; same body as LoadMoreVodsFinishEmpty.
     */
    fun execute() {
        activity.isLoadingMore = false
    }
}
