/*
 * onCreate builds the channel list and the player, then a guarded coroutine loads the saved
 * account and the channel rows from the local database. A channel click builds the stream address
 * from that account and hands it to PlayerManager. auth is filled only by that load, so play does
 * nothing before it. A channel id passed in extra_open_channel_id starts playing as soon as the
 * list arrives. Playback stops when the screen leaves view, and the player is released with the
 * activity.
 */
package com.zennovex.zyon

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.adapters.CardAdapter
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.LiveStream
import com.zennovex.zyon.models.SavedAuth
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.player.PlayerManager
import com.zennovex.zyon.security.NativeFilters
import com.zennovex.zyon.services.PanelService
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.CoroutineLauncher
import com.zennovex.zyon.utils.OrderPreferences
import com.zennovex.zyon.utils.SavedIds
import com.zennovex.zyon.utils.WindowHelper
import com.zennovex.zyon.utils.savedAuthOrClose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Live TV: the saved user's channels (only the provider's sport categories with
 * extra_filter_sports); a channel plays beside the list, or full screen with extra_start_fullscreen.
 */
class LiveActivity : AppCompatActivity() {
    private lateinit var playerManager: PlayerManager
    private lateinit var channelAdapter: CardAdapter<LiveStream>
    private lateinit var txtChannelName: TextView
    /**
     * Null until the coroutine in onCreate has read the saved account; play returns early while it
     * is null.
     */
    private var auth: SavedAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        WindowHelper.applySecure(window)
        setContentView(R.layout.activity_live)
        ActivityWindowUtils.setup(this)

        txtChannelName = findViewById(R.id.txtChannelName)
        // Cards show the channel name and icon; a click goes straight to play.
        channelAdapter = CardAdapter({ it.name.orEmpty() }, imageUrl = { it.streamIcon }) { play(it) }
        val recycler = findViewById<RecyclerView>(R.id.recyclerChannels)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = channelAdapter
        // With the list hidden, nothing can be clicked, so a channel plays only through
        // extra_open_channel_id.
        if (intent.getBooleanExtra("extra_start_fullscreen", false)) recycler.visibility = View.GONE

        playerManager = PlayerManager(this)
        playerManager.attachPlayerView(findViewById<PlayerView>(R.id.playerView))
        playerManager.setOnError { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }

        // Resolved on the main thread before the coroutine starts; without the sports extra it
        // stays null and getStreams gets no category list.
        val categoryIds = if (intent.getBooleanExtra("extra_filter_sports", false)) {
            NativeFilters.resolveIds(PanelService.getSportsIds(this))
        } else null
        CoroutineLauncher.launchGuarded(this, "LiveActivity") {
            val database = AppDatabase.getInstance(this@LiveActivity)
            // Read here, before the IO switch, so the database call only receives the stored
            // channel order.
            val order = OrderPreferences.getChannelMode(this@LiveActivity)
            // With no saved account the load stops here and the list stays empty.
            val saved = savedAuthOrClose() ?: return@launchGuarded
            auth = saved
            val channels = withContext(Dispatchers.IO) {
                database.getStreams<LiveStream>(saved.username, AppDatabase.Kind.LIVE, categoryIds, order)
            }
            channelAdapter.setItems(channels)
            // -1 is the default when no id was passed; an id missing from the loaded, possibly
            // sports-filtered list plays nothing.
            val openId = intent.getIntExtra("extra_open_channel_id", -1)
            channels.firstOrNull { it.streamId == openId }?.let { play(it) }
        }
    }

    private fun play(channel: LiveStream) {
        // A click that arrives before the account is loaded is ignored.
        val account = auth ?: return
        txtChannelName.text = channel.name
        // The address is server/live/user/password/streamId.ts; for example stream 42 ends in
        // /42.ts.
        playerManager.playStream(
            "${account.serverUrl}/live/${account.username}/${account.password}/${channel.streamId}.ts",
            channel.name.orEmpty()
        )
        // Recorded only after playback was requested, under the recent_channels file and the
        // recent_channel_ids key.
        SavedIds.recordRecent(this, "recent_channels", "recent_channel_ids", channel.streamId.toString())
    }

    override fun onStop() {
        super.onStop()
        // Stops on every onStop; the player object itself is kept until onDestroy releases it.
        playerManager.stopPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        playerManager.release()
    }
}
