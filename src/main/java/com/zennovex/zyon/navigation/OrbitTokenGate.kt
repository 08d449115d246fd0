/*
 * Stops an operation unless an account is saved.
 */
package com.zennovex.zyon.navigation

import android.app.Activity
import com.zennovex.zyon.database.AppDatabase

/** The gate before the catalog is searched or a movie played: both need a saved account. */
object OrbitTokenGate {
    enum class Operation { CATALOG_ACCESS, VOD_PLAY }

    /**
     * Throws IllegalStateException naming the operation when no account is saved; otherwise it
     * returns and the account itself goes unused.
     */
    fun enforce(activity: Activity, operation: Operation) {
        AppDatabase.getInstance(activity).getSavedAuth()
            ?: throw IllegalStateException("Nenhuma conta salva para ${operation.name}")
    }
}
