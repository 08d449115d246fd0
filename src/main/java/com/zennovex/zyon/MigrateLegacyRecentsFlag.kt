/*
 * Each execute call runs the activity's refreshCategories with true as its argument.
 */
package com.zennovex.zyon

internal class MigrateLegacyRecentsFlag(
    private val activity: VodActivity
) {
    fun execute() {
        activity.refreshCategories(true)
    }
}
