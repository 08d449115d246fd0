package com.zennovex.zyon

internal class LoadMoreVodsFinishC(
    private val activity: VodActivity
) {
    /**
     * Clears the loading flag only; same body as LoadMoreVodsFinishB.
     */
    fun execute() {
        activity.isLoadingMore = false
    }
}
