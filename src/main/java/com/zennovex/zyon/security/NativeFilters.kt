/*
 * Parses a comma-separated id list: " 3, ,7,3" gives 3 and 7, and null gives none.
 */
package com.zennovex.zyon.security

object NativeFilters {
    /** The category ids of a comma-separated list, empty when it names none. */
    fun resolveIds(ids: String?): Set<String> =
        ids.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
}
