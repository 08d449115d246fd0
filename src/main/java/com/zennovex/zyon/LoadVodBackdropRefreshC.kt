package com.zennovex.zyon

internal class LoadVodBackdropRefreshC(
    private val activity: VodActivity
) {
    fun execute() {
        // Same steps and order as LoadVodBackdropRefreshB: placeholder, then refresh.
        activity.showBackdropPlaceholder()
        activity.refreshBackdrop()
    }
}
