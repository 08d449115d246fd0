/*
 * Holds one backdrop URL and passes it to the activity's applyBackdrop when executed.
 */
package com.zennovex.zyon

internal class LoadVodBackdropApply(
    private val activity: VodActivity,
    private val url: String
) {
    fun execute() {
        activity.applyBackdrop(url)
    }
}
