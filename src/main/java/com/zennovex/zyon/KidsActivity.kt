/*
 * Limits VodActivity to the resolved kids category ids, which also drops its favourites, recents
 * and all entries.
 */
package com.zennovex.zyon

import com.zennovex.zyon.security.NativeFilters
import com.zennovex.zyon.services.PanelService

/** The movie screen limited to the provider's kids categories. */
class KidsActivity : VodActivity() {
    override fun allowedCategoryIds(): Set<String> = NativeFilters.resolveIds(PanelService.getKidsIds(this))
}
