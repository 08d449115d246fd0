package com.zennovex.zyon.utils

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.zennovex.zyon.VideoPlayerActivity
import com.zennovex.zyon.models.VodStream

object PlaybackLauncher {
    /** Opens the player on [stream] and records it as the profile's latest movie. */
    fun launchVod(activity: Activity, stream: VodStream, username: String) {
        SavedIds.recordRecent(activity, "recent_movies", "recent_movie_ids", stream.streamId.toString())
        activity.startActivity(
            Intent(activity, VideoPlayerActivity::class.java).putExtra("vod_stream_json", Gson().toJson(stream))
        )
    }
}
