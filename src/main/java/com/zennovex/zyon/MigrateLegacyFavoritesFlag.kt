/*
 * Each execute call asks the activity to refresh its categories, passing true.
 */
package com.zennovex.zyon

internal class MigrateLegacyFavoritesFlag(
    private val activity: VodActivity
) {
    fun execute() {
        activity.refreshCategories(true)
    }
}
