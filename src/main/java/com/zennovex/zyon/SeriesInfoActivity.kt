/*
 * The series arrives as JSON in the intent. Its episode map is then fetched from the panel and
 * flattened into one list, with seasons ordered by numeric key and episodes ordered by
 * EpisodeNumberComparator inside each season. A failed fetch shows a toast and leaves the list
 * empty. Playing an episode records the series, not the episode, as recent. Because onCreate can
 * finish before the player exists, the stop and release hooks check that playerManager was
 * initialized.
 */
package com.zennovex.zyon

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zennovex.zyon.adapters.CardAdapter
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.SavedAuth
import com.zennovex.zyon.models.SeriesEpisode
import com.zennovex.zyon.models.SeriesStream
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.player.PlayerManager
import com.zennovex.zyon.services.PanelService
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.CoroutineLauncher
import com.zennovex.zyon.utils.SavedIds
import com.zennovex.zyon.utils.WindowHelper
import com.zennovex.zyon.utils.savedAuthOrClose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A series (extra_series_json) and its episodes, season by season in episode order; an episode plays here. */
class SeriesInfoActivity : AppCompatActivity() {
    private lateinit var series: SeriesStream
    private lateinit var playerManager: PlayerManager
    private lateinit var episodeAdapter: CardAdapter<SeriesEpisode>
    private var auth: SavedAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        WindowHelper.applySecure(window)
        // Without the extra the screen finishes before any layout or player is set up.
        series = intent.getStringExtra("extra_series_json")?.let { Gson().fromJson(it, SeriesStream::class.java) }
            ?: return finish()
        setContentView(R.layout.activity_series_info)
        ActivityWindowUtils.setup(this)

        findViewById<TextView>(R.id.txtSeriesTitle).text = series.catalogName
        episodeAdapter = CardAdapter({
            // A null season or episode number shows as 0, and a null title as empty text.
            getString(R.string.episode_label, it.season ?: 0, it.episodeNumber ?: 0, it.title.orEmpty())
        }) { play(it) }
        findViewById<RecyclerView>(R.id.recyclerEpisodes).apply {
            layoutManager = LinearLayoutManager(this@SeriesInfoActivity)
            adapter = episodeAdapter
        }
        playerManager = PlayerManager(this)
        playerManager.attachPlayerView(findViewById<PlayerView>(R.id.playerView))
        playerManager.setOnError { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }

        CoroutineLauncher.launchGuarded(this, "SeriesInfoActivity") {
            val database = AppDatabase.getInstance(this@SeriesInfoActivity)
            val account = savedAuthOrClose() ?: return@launchGuarded
            // auth is set before the fetch, so episodes can play as soon as they appear.
            auth = account
            val info = withContext(Dispatchers.IO) {
                runCatching { PanelService(this@SeriesInfoActivity, database).getSeriesInfo(account, series.seriesId) }
            }
            // After a failure getOrNull gives null, so the list below is set empty.
            info.onFailure { Toast.makeText(this@SeriesInfoActivity, R.string.episodes_failed, Toast.LENGTH_SHORT).show() }
            episodeAdapter.setItems(
                info.getOrNull()?.episodes.orEmpty().entries
                    .sortedBy { it.key.toIntOrNull() ?: Int.MAX_VALUE }
                    .flatMap { it.value.sortedWith(EpisodeNumberComparator()) }
            )
        }
    }

    private fun play(episode: SeriesEpisode) {
        // A click before the account loads is ignored.
        val account = auth ?: return
        playerManager.playStream(
            "${account.serverUrl}/series/${account.username}/${account.password}/${episode.id}.${episode.containerExtension ?: "mp4"}",
            episode.title.orEmpty()
        )
        // The series id goes into the recent_series file with no key, which is where
        // SeriesActivity reads its recents.
        SavedIds.recordRecent(this, "recent_series", null, series.seriesId.toString())
    }

    override fun onStop() {
        super.onStop()
        // The guard matters because the early finish in onCreate still leads to onStop and
        // onDestroy.
        if (::playerManager.isInitialized) playerManager.stopPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::playerManager.isInitialized) playerManager.release()
    }
}
