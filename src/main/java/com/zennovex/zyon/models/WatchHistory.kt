/*
 * A saved playback position and duration for a profile and user.
 */
package com.zennovex.zyon.models

data class WatchHistory(
    val profileId: Long,
    val username: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long
)
