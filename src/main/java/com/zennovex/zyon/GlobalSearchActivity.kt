/*
 * Provides a search screen that looks up live channels, movies and series for the saved account in
 * the local database and shows each kind in its own horizontal list. At startup the saved account
 * is loaded on a coroutine, and the search field stays disabled until a username is found; if none
 * is found, the screen finishes. Each text change calls performSearch, which cancels the previous
 * search job and runs the three database queries in parallel. It then drops entries that match the
 * adult keyword list and submits the mapped items to the three adapters. Tapping an item routes by
 * its type to the live screen, VOD playback or the series info screen.
 */
package com.zennovex.zyon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zennovex.zyon.adapters.SearchResultAdapter
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.LiveStream
import com.zennovex.zyon.models.SearchResultItem
import com.zennovex.zyon.models.SearchResultType
import com.zennovex.zyon.models.SeriesStream
import com.zennovex.zyon.models.VodStream
import com.zennovex.zyon.navigation.OrbitTokenGate
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.CoroutineLauncher
import com.zennovex.zyon.utils.ImageLoader
import com.zennovex.zyon.utils.PlaybackLauncher
import com.zennovex.zyon.utils.WindowHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * currentUsername and searchJob are the shared state: the first gates both searching and VOD
 * playback, and the second holds the single in-flight search so a new keystroke can cancel it.
 */
class GlobalSearchActivity : AppCompatActivity() {

    /**
     * Resolved on first use, which happens inside the IO block of initializeUserContext.
     */
    private val database by lazy { AppDatabase.getInstance(this) }
    /**
     * Used only to serialize a SeriesStream into the intent extra in openSeries.
     */
    private val gson = Gson()

    private lateinit var edtSearch: EditText
    private lateinit var recyclerLive: RecyclerView
    private lateinit var recyclerVod: RecyclerView
    private lateinit var recyclerSeries: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var txtSubtitle: TextView
    private lateinit var backButton: ImageButton

    private lateinit var liveAdapter: SearchResultAdapter
    private lateinit var vodAdapter: SearchResultAdapter
    private lateinit var seriesAdapter: SearchResultAdapter

    /**
     * Null until the saved auth loads; while it is null, performSearch and openVod return without
     * doing anything.
     */
    private var currentUsername: String? = null
    /**
     * Holds the most recent search coroutine, cancelled when a new query arrives and in onDestroy.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)

        enableSecureWindow()
        setContentView(R.layout.activity_global_search)
        ActivityWindowUtils.setup(this)
        ImageLoader.load(findViewById<ImageView>(R.id.imgGlobalSearchDecor), this)

        // bindViews must run before setupRecyclerViews and setupSearchInput, because both read the
        // lateinit views and would throw if they were still unassigned.
        bindViews()
        setupRecyclerViews()
        setupSearchInput()

        backButton = findViewById(R.id.btnBack)
        backButton.setOnClickListener { finish() }

        txtSubtitle.text = getString(R.string.global_search_subtitle)
        // Keeps the user from typing a query that performSearch would ignore while currentUsername
        // is still null.
        edtSearch.isEnabled = false
        initializeUserContext()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any in-flight search explicitly when the screen goes away.
        searchJob?.cancel()
    }

    private fun bindViews() {
        edtSearch = findViewById(R.id.edtGlobalSearch)
        recyclerLive = findViewById(R.id.recyclerSearchLive)
        recyclerVod = findViewById(R.id.recyclerSearchVod)
        recyclerSeries = findViewById(R.id.recyclerSearchSeries)
        progressBar = findViewById(R.id.progressGlobalSearch)
        txtSubtitle = findViewById(R.id.txtSearchSubtitle)
    }

    private fun enableSecureWindow() {
        window.apply {
            WindowHelper.applySecure(this)
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun setupRecyclerViews() {
        // One lambda is shared by all three adapters; onResultSelected tells results apart by
        // item.type rather than by which list was tapped.
        val onItemClick: (SearchResultItem) -> Unit = { onResultSelected(it) }
        liveAdapter = SearchResultAdapter(onItemClick)
        vodAdapter = SearchResultAdapter(onItemClick)
        seriesAdapter = SearchResultAdapter(onItemClick)

        recyclerLive.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerLive.adapter = liveAdapter

        recyclerVod.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerVod.adapter = vodAdapter

        recyclerSeries.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerSeries.adapter = seriesAdapter
    }

    private fun setupSearchInput() {
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Fires on every edit, including deletions; since each call cancels the previous job,
            // only the latest text ends up shown.
            override fun afterTextChanged(s: Editable?) {
                performSearch(s?.toString().orEmpty())
            }
        })
    }

    private fun initializeUserContext() {
        CoroutineLauncher.launchGuarded(this, "GlobalSearchActivity") {
            progressBar.visibility = View.VISIBLE
            // The database read runs off the main thread, while the progress bar is toggled on the
            // main thread around it.
            val currentUser = withContext(Dispatchers.IO) {
                database.getSavedAuth()
            }
            progressBar.visibility = View.GONE
            // With no saved account, the screen shows a toast and closes, so the search field is
            // never enabled.
            if (currentUser == null) {
                Toast.makeText(this@GlobalSearchActivity, getString(R.string.no_saved_account), Toast.LENGTH_SHORT).show()
                finish()
                return@launchGuarded
            }
            currentUsername = currentUser.username
            edtSearch.isEnabled = true
            edtSearch.requestFocus()
        }
    }

    private fun performSearch(rawQuery: String) {
        // Input typed before the account loads is ignored.
        val username = currentUsername ?: return
        val query = rawQuery.trim()
        // Cancelling before the length check means that shortening a query below two characters
        // also stops a pending search from refilling the lists.
        searchJob?.cancel()
        // Example: "  a " trims to "a", length 1, so the lists and subtitle reset; "ab" has length
        // 2 and proceeds to the queries.
        if (query.length < 2) {
            clearResults()
            progressBar.visibility = View.GONE
            return
        }

        // Called for every accepted query, before the search coroutine starts.
        OrbitTokenGate.enforce(this, OrbitTokenGate.Operation.CATALOG_ACCESS)

        searchJob = CoroutineLauncher.launchGuarded(this, "GlobalSearchActivity") {
            try {
                progressBar.visibility = View.VISIBLE
                // All three queries start together on IO, each capped at 60 rows; they are awaited
                // in order below, so the total wait is roughly that of the slowest query.
                val live = async(Dispatchers.IO) { database.searchLive(username, query, 60) }
                val vod = async(Dispatchers.IO) { database.searchVod(username, query, 60) }
                val series = async(Dispatchers.IO) { database.searchSeries(username, query, 60) }

                // Live streams are filtered on their name only, with a null category; a missing
                // name shows as "Unknown".
                val liveItems = live.await()
                    .filterNot { matchesAdultKeyword(it.name.orEmpty(), null) }
                    .map { stream ->
                        SearchResultItem(
                            id = stream.streamId,
                            title = stream.name ?: "Unknown",
                            subtitle = getString(R.string.live_label),
                            imageUrl = stream.streamIcon ?: stream.thumbnail,
                            type = SearchResultType.LIVE,
                            liveStream = stream
                        )
                    }
                // VOD entries are filtered on catalogName and genre rather than their display
                // name; the title prefers a non-blank title, then name, and the subtitle shows the
                // year or the movie label.
                val vodItems = vod.await()
                    .filterNot { matchesAdultKeyword(it.catalogName, it.genre) }
                    .map { stream ->
                        SearchResultItem(
                            id = stream.streamId,
                            title = stream.title?.takeIf { it.isNotBlank() } ?: stream.name ?: "Unknown",
                            subtitle = stream.year ?: getString(R.string.movie_label),
                            imageUrl = stream.streamIcon,
                            type = SearchResultType.VOD,
                            vodStream = stream
                        )
                    }
                // Series use seriesId as the item id, and the image falls back from cover to the
                // first backdrop path.
                val seriesItems = series.await()
                    .filterNot { matchesAdultKeyword(it.catalogName, it.genre) }
                    .map { stream ->
                        SearchResultItem(
                            id = stream.seriesId,
                            title = stream.title?.takeIf { it.isNotBlank() } ?: stream.name ?: "Unknown",
                            subtitle = stream.year ?: getString(R.string.series_label),
                            imageUrl = stream.cover ?: stream.backdropPath?.firstOrNull(),
                            type = SearchResultType.SERIES,
                            seriesStream = stream
                        )
                    }

                liveAdapter.submitList(liveItems)
                vodAdapter.submitList(vodItems)
                seriesAdapter.submitList(seriesItems)
                // The count is taken after filtering, e.g. 3 live + 10 VOD + 0 series shows 13.
                txtSubtitle.text = getString(R.string.search_results_count, liveItems.size + vodItems.size + seriesItems.size)
            } catch (cancelled: CancellationException) {
                // Allow the coroutine to cancel cleanly when the user continues typing.
            } catch (error: Exception) {
                // Any other failure shows a toast and leaves the lists with their previous
                // contents.
                Toast.makeText(this@GlobalSearchActivity, getString(R.string.search_failed), Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, failure and cancellation alike, so the spinner never stays
                // visible.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun onResultSelected(item: SearchResultItem) {
        // Each open function ignores a null stream, so an item whose payload does not match its
        // type opens nothing.
        when (item.type) {
            SearchResultType.LIVE -> openLive(item.liveStream)
            SearchResultType.VOD -> openVod(item.vodStream)
            SearchResultType.SERIES -> openSeries(item.seriesStream)
        }
    }

    private fun openLive(stream: LiveStream?) {
        stream ?: return
        // Only the channel id and a fullscreen flag are passed, not the stream object itself.
        startActivity(Intent(this, LiveActivity::class.java).apply {
            putExtra("extra_open_channel_id", stream.streamId)
            putExtra("extra_start_fullscreen", true)
        })
    }

    private fun openVod(stream: VodStream?) {
        stream ?: return
        // VOD playback also needs the username, so it does nothing before the account loads.
        val username = currentUsername ?: return
        PlaybackLauncher.launchVod(this, stream, username)
    }

    private fun openSeries(stream: SeriesStream?) {
        stream ?: return
        val intent = Intent(this, SeriesInfoActivity::class.java).apply {
            // The whole series object travels as a JSON string under extra_series_json.
            putExtra("extra_series_json", gson.toJson(stream))
        }
        startActivity(intent)
    }

    /**
     * Restores the default subtitle in place of the result count.
     */
    private fun clearResults() {
        liveAdapter.submitList(emptyList())
        vodAdapter.submitList(emptyList())
        seriesAdapter.submitList(emptyList())
        txtSubtitle.text = getString(R.string.global_search_subtitle)
    }

    /**
     * Case-insensitive substring match on both fields; a null field becomes an empty string, which
     * contains none of the non-empty keywords. Example: "Adultos Night" lowercases to "adultos
     * night", contains "adult", and returns true.
     */
    private fun matchesAdultKeyword(title: String?, category: String?): Boolean {
        val titleNormalized = title?.lowercase()?.trim().orEmpty()
        val categoryNormalized = category?.lowercase()?.trim().orEmpty()
        return adultKeywords.any { keyword ->
            titleNormalized.contains(keyword) || categoryNormalized.contains(keyword)
        }
    }

    /**
     * Initialized at construction even though it is declared below its use, so it is ready before
     * any search runs; entries must stay lowercase because the compared text is lowercased.
     */
    private val adultKeywords = listOf(
        "xxx",
        "+18",
        "18+",
        "porn",
        "porno",
        "pornografia",
        "adult",
        "adulto",
        "adultos",
        "sexo"
    )
}
