package com.zennovex.zyon.services

import com.zennovex.zyon.models.SavedAuth

/** The signed-in account kept in memory for the process, so screens show it before the database answers. */
object SessionStore {
    @Volatile
    private var current: SavedAuth? = null

    fun load(): SavedAuth? = current

    fun save(auth: SavedAuth?) {
        current = auth
    }
}
