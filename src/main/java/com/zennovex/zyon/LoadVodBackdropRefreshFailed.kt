/*
 * Resets the VodActivity backdrop after a failed details request, falling back to the movie's
 * poster when it has one.
 */
package com.zennovex.zyon

internal class LoadVodBackdropRefreshFailed(
    private val activity: VodActivity
) {
    fun execute() {
        // Same steps and order as LoadVodBackdropRefreshMissing: placeholder, then refresh.
        activity.showBackdropPlaceholder()
        activity.refreshBackdrop()
    }
}
