/*
 * Screen state lives in private fields, and companion functions expose it to helpers that take the
 * activity, such as PreloadCategoryCounts, SpecialCategoryCountsUpdater and SearchTextWatcher.
 * onCreate loads the account, shows the categories, selects all, and only then loads per-category
 * counts, so the grid fills before the counts do. Category loads and searches each run in their
 * own coroutine. selectedCategory and searchJob decide whose result reaches the grid. The search
 * field stays disabled until the categories are on screen.
 */
package com.zennovex.zyon

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zennovex.zyon.adapters.CardAdapter
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.Category
import com.zennovex.zyon.models.SavedAuth
import com.zennovex.zyon.models.SeriesStream
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.security.NativeFilters
import com.zennovex.zyon.services.PanelService
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.CoroutineLauncher
import com.zennovex.zyon.utils.OrderPreferences
import com.zennovex.zyon.utils.SavedIds
import com.zennovex.zyon.utils.WindowHelper
import com.zennovex.zyon.utils.savedAuthOrClose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Series: categories with counts ("all", "favorites", "recent" and the panel's), the selected
 * category's series, and a search field (SearchTextWatcher). With extra_filter_novelas only the
 * provider's novelas categories. A long click marks a series favourite; a click opens its episodes.
 */
class SeriesActivity : AppCompatActivity() {
    /**
     * Keyed by categoryId and read by the category label; a category missing from it shows 0.
     */
    private val categoryCounts = mutableMapOf<String, Int>()
    /**
     * While true every label ends in "…"; once cleared through setCountsLoading a label reads like
     * "Drama (12)".
     */
    private var countsLoading = true
    private lateinit var categoryAdapter: CardAdapter<Category>
    private lateinit var seriesAdapter: CardAdapter<SeriesStream>
    private lateinit var edtSearchSeries: EditText
    private lateinit var progressSeries: ProgressBar
    private lateinit var recyclerSeries: RecyclerView
    /**
     * The latest search coroutine; resetSearch cancels it so an older query cannot overwrite the
     * grid.
     */
    private var searchJob: Job? = null
    /**
     * Kept through setSearchFocused; when false, resetSearch moves focus to the grid.
     */
    private var searchFocused = false
    private val database by lazy { AppDatabase.getInstance(this) }
    private var auth: SavedAuth? = null
    /**
     * Null means no category limit, and allowed then accepts every id.
     */
    private var allowedIds: Set<String>? = null
    /**
     * Compared again after each category load, so a result for a category left meanwhile is
     * dropped.
     */
    private var selectedCategory = ALL
    /**
     * The last loaded category list, put back by resetSearch when restoreList is true.
     */
    private var categorySeries: List<SeriesStream> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        WindowHelper.applySecure(window)
        setContentView(R.layout.activity_series)
        ActivityWindowUtils.setup(this)

        if (intent.getBooleanExtra("extra_filter_novelas", false)) {
            allowedIds = NativeFilters.resolveIds(PanelService.getNovelasIds(this))
        }
        progressSeries = findViewById(R.id.progressSeries)
        edtSearchSeries = findViewById(R.id.edtSearchSeries)
        // Labels are rebuilt by the adapter, so the same lambda shows "…" first and the count
        // after the adapter is notified.
        categoryAdapter = CardAdapter({
            "${it.categoryName} (${if (countsLoading) "…" else categoryCounts[it.categoryId] ?: 0})"
        }) { selectCategory(it.categoryId) }
        findViewById<RecyclerView>(R.id.recyclerSeriesCategories).apply {
            layoutManager = LinearLayoutManager(this@SeriesActivity)
            adapter = categoryAdapter
        }
        // A long click toggles the favourite; a click passes the whole series as JSON, which
        // SeriesInfoActivity parses back.
        seriesAdapter = CardAdapter({ it.catalogName.orEmpty() }, { it.year }, { it.cover }, onLongClick = { toggleFavorite(it) }) {
            startActivity(Intent(this, SeriesInfoActivity::class.java).putExtra("extra_series_json", Gson().toJson(it)))
        }
        recyclerSeries = findViewById(R.id.recyclerSeries)
        recyclerSeries.layoutManager = GridLayoutManager(this, 4)
        recyclerSeries.adapter = seriesAdapter

        // Enabled only after the categories load; isSearchDisabled reads this so typing earlier
        // does nothing.
        edtSearchSeries.isEnabled = false
        edtSearchSeries.addTextChangedListener(SearchTextWatcher(this, Handler(Looper.getMainLooper())))

        CoroutineLauncher.launchGuarded(this, TAG) {
            // auth is stored as a side effect before the username is taken; with no account the
            // coroutine ends here.
            val username = savedAuthOrClose()?.also { auth = it }?.username ?: return@launchGuarded
            val categories = withContext(Dispatchers.IO) {
                // The novelas limit applies to the category list here and to every list through
                // allowed.
                database.getCategories(username, AppDatabase.Kind.SERIES).filter { allowed(it.categoryId) }
            }
            // The three fixed entries always come first, in the order all, favourites, recent,
            // ahead of the panel's categories.
            categoryAdapter.setItems(
                listOf(
                    Category(ALL, getString(R.string.all)),
                    Category(FAVORITES, getString(R.string.favorites)),
                    Category(RECENT, getString(R.string.recent))
                ) + categories
            )
            edtSearchSeries.isEnabled = true
            // Selected before the counts load, so the grid fills while the counts are still being
            // computed.
            selectCategory(ALL)
            val counts = withContext(Dispatchers.IO) {
                // Only allowed categories are kept, and the sum covers just those; for example
                // {"1":5,"2":7} gives 12.
                database.getCategoryCounts(username, AppDatabase.Kind.SERIES).filterKeys { allowed(it) }.toMutableMap()
            }
            // The helper object is the block run on the main dispatcher, receiving the counts and
            // their total.
            withContext(Dispatchers.Main, PreloadCategoryCounts(this@SeriesActivity, counts, counts.values.sum()))
            // Runs after the preload, so the special counts follow the regular ones.
            updateSpecialCounts()
        }
    }

    override fun onResume() {
        super.onResume()
        // A series played or marked on another screen changes the favourites and recents counts.
        if (auth != null) CoroutineLauncher.launchGuarded(this, TAG) { updateSpecialCounts() }
    }

    /**
     * With a limit set, a null categoryId is never in it, so such series are left out.
     */
    private fun allowed(categoryId: String?) = allowedIds.let { it == null || categoryId in it }

    /**
     * The two lists load one after the other on IO; the updater gets them with whether the counts
     * have finished loading.
     */
    private suspend fun updateSpecialCounts() {
        val favorites = withContext(Dispatchers.IO) { seriesOf(FAVORITES) }
        val recent = withContext(Dispatchers.IO) { seriesOf(RECENT) }
        withContext(Dispatchers.Main, SpecialCategoryCountsUpdater(this, favorites, recent, !countsLoading))
    }

    /**
     * A blocking database read, so callers switch to IO first; it returns empty when no account is
     * loaded.
     */
    private fun seriesOf(categoryId: String): List<SeriesStream> {
        val username = auth?.username ?: return emptyList()
        return when (categoryId) {
            // Favourites come from the profile's saved ids and are then filtered, because a saved
            // id may lie outside the novelas limit.
            FAVORITES -> database.getStreamsByIds<SeriesStream>(
                username, AppDatabase.Kind.SERIES, SavedIds.readForProfile(this, FAVORITES_FILE, FAVORITES_KEY)
            ).filter { allowed(it.categoryId) }
            // Recents are read with a null key from the same file SeriesInfoActivity writes to
            // when an episode plays.
            RECENT -> database.getStreamsByIds<SeriesStream>(username, AppDatabase.Kind.SERIES, SavedIds.recent(this, RECENTS_FILE, null))
                .filter { allowed(it.categoryId) }
            else -> database.getStreams(
                username, AppDatabase.Kind.SERIES, if (categoryId == ALL) allowedIds else listOf(categoryId),
                OrderPreferences.getSeriesMode(this)
            )
        }
    }

    private fun selectCategory(categoryId: String) {
        selectedCategory = categoryId
        // The search text is cleared without restoring the list, because the load below fills the
        // grid.
        if (edtSearchSeries.text.isNotEmpty()) resetSearch(this, true, false)
        CoroutineLauncher.launchGuarded(this, TAG) {
            val series = withContext(Dispatchers.IO) { seriesOf(categoryId) }
            // If another category was chosen during the load, this result is discarded.
            if (categoryId != selectedCategory) return@launchGuarded
            categorySeries = series
            // If the user typed meanwhile, the search results stay shown and categorySeries waits
            // for resetSearch to restore it.
            if (edtSearchSeries.text.isEmpty()) seriesAdapter.setItems(series)
        }
    }

    private fun toggleFavorite(series: SeriesStream) {
        // toggle returns true when the id was added, which picks the toast text.
        val added = SavedIds.toggle(this, FAVORITES_FILE, FAVORITES_KEY, series.seriesId.toString())
        Toast.makeText(this, if (added) R.string.favorite_added else R.string.favorite_removed, Toast.LENGTH_SHORT).show()
        CoroutineLauncher.launchGuarded(this, TAG) {
            updateSpecialCounts()
            // The favourites grid reloads only while it is on screen, so the toggled series
            // appears or disappears there.
            if (selectedCategory == FAVORITES) selectCategory(FAVORITES)
        }
    }

    companion object {
        private const val TAG = "SeriesActivity"
        /**
         * The most rows searchSeries returns for one query.
         */
        private const val SEARCH_LIMIT = 100
        private const val ALL = "all"
        private const val FAVORITES = "favorites"
        private const val RECENT = "recent"
        /**
         * The favourites file and key; recents use RECENTS_FILE with no key.
         */
        private const val FAVORITES_FILE = "favorite_series"
        private const val FAVORITES_KEY = "favorite_series_ids"
        private const val RECENTS_FILE = "recent_series"

        /**
         * Gives helpers the live map, not a copy, so their writes change the labels.
         */
        fun getCategoryCounts(activity: SeriesActivity) = activity.categoryCounts

        fun setCountsLoading(activity: SeriesActivity, loading: Boolean) {
            activity.countsLoading = loading
        }

        /**
         * Helpers use it to refresh the labels after the counts change.
         */
        fun getCategoryAdapter(activity: SeriesActivity): RecyclerView.Adapter<*> = activity.categoryAdapter

        fun getSearchJob(activity: SeriesActivity) = activity.searchJob

        /**
         * Shown by the caller before a search starts; performSearch and the reset functions hide
         * it again.
         */
        fun showSearchLoading(activity: SeriesActivity) {
            activity.progressSeries.visibility = View.VISIBLE
        }

        /** Ends the search: [clearText] empties the field, [restoreList] shows the selected category again. */
        fun resetSearch(activity: SeriesActivity, clearText: Boolean, restoreList: Boolean) {
            activity.searchJob?.cancel()
            activity.progressSeries.visibility = View.GONE
            if (clearText) activity.edtSearchSeries.text.clear()
            if (restoreList) activity.seriesAdapter.setItems(activity.categorySeries)
            // Focus moves to the grid only when the search field is not focused, so typing is not
            // interrupted.
            if (!activity.searchFocused) activity.recyclerSeries.requestFocus()
        }

        /**
         * Empties the grid without touching the search text or categorySeries.
         */
        fun clearSearchResults(activity: SeriesActivity) {
            activity.progressSeries.visibility = View.GONE
            activity.seriesAdapter.setItems(emptyList())
        }

        fun getEdtSearchSeries(activity: SeriesActivity) = activity.edtSearchSeries

        fun setSearchFocused(activity: SeriesActivity, focused: Boolean) {
            activity.searchFocused = focused
        }

        /**
         * True while the screen closes or before the categories have loaded.
         */
        fun isSearchDisabled(activity: SeriesActivity) = activity.isFinishing || !activity.edtSearchSeries.isEnabled

        /** The user's series whose name holds [query], within the novelas categories when filtered. */
        fun performSearch(activity: SeriesActivity, query: String) {
            val username = activity.auth?.username ?: return
            // Stored so the next reset can cancel this search before its result arrives.
            activity.searchJob = CoroutineLauncher.launchGuarded(activity, TAG) {
                val results = withContext(Dispatchers.IO) {
                    // The limit applies before the category filter, so a novelas search can return
                    // fewer than SEARCH_LIMIT rows.
                    activity.database.searchSeries(username, query, SEARCH_LIMIT).filter { activity.allowed(it.categoryId) }
                }
                // Hides the progress that showSearchLoading made visible.
                activity.progressSeries.visibility = View.GONE
                activity.seriesAdapter.setItems(results)
            }
        }
    }
}
