package com.zennovex.zyon.utils

import android.content.Context

/** Where each movie was left, per username and progress key. */
class PlaybackHistory private constructor(context: Context) : UserJsonStore(context, "playback_history") {

    data class Progress(
        val movieId: String,
        val savedPosition: Long,
        val duration: Long,
        val isCompleted: Boolean,
        val title: String?,
        val year: String?,
        val runTimeMinutes: Long?,
        val containerExtension: String?,
        val streamIcon: String?,
        val updatedAt: Long
    )

    fun getProgress(movieId: String, username: String, progressKey: String): Progress? =
        read(username, progressKey, Progress::class.java)?.takeIf { it.movieId == movieId }

    /** A movie counts as completed from 95% of its duration on. */
    fun saveProgress(
        movieId: String, username: String, progressKey: String, position: Long, duration: Long,
        title: String?, year: String?, runTimeMinutes: Long?, containerExtension: String?, streamIcon: String?
    ) = write(
        username, progressKey, Progress(
            movieId, position, duration, duration > 0 && position >= duration * 95 / 100, title, year,
            runTimeMinutes, containerExtension, streamIcon, System.currentTimeMillis()
        )
    )

    companion object {
        fun getInstance(context: Context) = PlaybackHistory(context.applicationContext)
    }
}
