/*
 * Lets AppDatabase store and look up any stream kind by its id, name and category.
 */
package com.zennovex.zyon.models

/** What AppDatabase indexes of a live channel, movie or series: its id, name and category. */
interface CatalogItem {
    val catalogId: Int
    val catalogName: String?
    val categoryId: String?
}
