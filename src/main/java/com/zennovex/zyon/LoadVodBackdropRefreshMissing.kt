/*
 * Resets the VodActivity backdrop when the details name no image; the placeholder stays if the
 * poster is blank too.
 */
package com.zennovex.zyon

internal class LoadVodBackdropRefreshMissing(
    private val activity: VodActivity
) {
    fun execute() {
        // The placeholder is set before the refresh call; keep this order.
        activity.showBackdropPlaceholder()
        activity.refreshBackdrop()
    }
}
