/*
 * Paging works off vodList. selectCategory replaces it with page 0. The grid's scroll listener
 * calls loadMore once the last visible card is within PRELOAD_DISTANCE of the end, and loadPage
 * then returns the next PAGE_SIZE rows at offset vodList.size. isLoadingMore and endReached gate
 * those calls. Every load rechecks selectedCategory or selectedVod on return, so a late result for
 * an earlier choice is dropped. A click also sets pendingDialogVod, so the dialog opens only after
 * that movie's details arrive.
 */
package com.zennovex.zyon

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennovex.zyon.adapters.CardAdapter
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.Category
import com.zennovex.zyon.models.SavedAuth
import com.zennovex.zyon.models.VodInfoResponse
import com.zennovex.zyon.models.VodStream
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.services.PanelService
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.CoroutineLauncher
import com.zennovex.zyon.utils.OrderPreferences
import com.zennovex.zyon.utils.PlaybackLauncher
import com.zennovex.zyon.utils.SavedIds
import com.zennovex.zyon.utils.WindowHelper
import com.zennovex.zyon.utils.savedAuthOrClose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Movies: categories (with favourites and recents), the selected category's movies a page at a
 * time, the selected movie's details and backdrop, and a dialog to play it or mark it favourite.
 * The UI steps that end each load are the classes named LoadVod*, LoadMoreVods*, MigrateLegacy*
 * and MaybeOpenPendingVodDialog.
 */
open class VodActivity : AppCompatActivity() {
    /**
     * Public so the LoadMoreVods helper classes can clear it; true from a category reload until
     * its first page is shown.
     */
    var isLoadingMore = false
    /**
     * The grid's contents; its size is the offset of the next page.
     */
    var vodList: List<VodStream> = emptyList()
    lateinit var vodAdapter: CardAdapter<VodStream>

    private lateinit var categoryAdapter: CardAdapter<Category>
    private lateinit var imgBackdrop: ImageView
    private lateinit var txtVodTitle: TextView
    private lateinit var txtVodInfo: TextView
    private val database by lazy { AppDatabase.getInstance(this) }
    private var auth: SavedAuth? = null
    private var selectedCategory = ALL
    /**
     * The movie whose details are shown; a details response for any other movie is dropped.
     */
    private var selectedVod: VodStream? = null
    /**
     * Set by a click and cleared once that movie's details have been handled, which opens the
     * dialog.
     */
    private var pendingDialogVod: VodStream? = null
    /**
     * The page waiting for mergeVods, which empties it after one merge.
     */
    private var loadedPage: List<VodStream> = emptyList()
    /**
     * Once true, loadMore does nothing until selectCategory resets it.
     */
    private var endReached = false

    /** The category ids this screen is limited to; null shows the whole catalog with favourites and recents. */
    protected open fun allowedCategoryIds(): Set<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        WindowHelper.applySecure(window)
        setContentView(R.layout.activity_vod)
        ActivityWindowUtils.setup(this)

        imgBackdrop = findViewById(R.id.imgBackdrop)
        txtVodTitle = findViewById(R.id.txtVodTitle)
        txtVodInfo = findViewById(R.id.txtVodInfo)
        categoryAdapter = CardAdapter({ it.categoryName.orEmpty() }) { selectCategory(it.categoryId) }
        findViewById<RecyclerView>(R.id.recyclerCategories).apply {
            layoutManager = LinearLayoutManager(this@VodActivity)
            adapter = categoryAdapter
        }
        vodAdapter = CardAdapter(
            { it.catalogName.orEmpty() }, { it.year }, { it.streamIcon }, onFocus = { selectVod(it) }
        ) {
            pendingDialogVod = it
            selectVod(it)
        }
        val grid = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recyclerVods).apply {
            layoutManager = grid
            adapter = vodAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Fires on every scroll event; for example with 20 movies loadMore is called
                    // once the last visible position reaches 12, and its own flags drop repeat
                    // calls.
                    if (grid.findLastVisibleItemPosition() >= vodList.size - PRELOAD_DISTANCE) loadMore()
                }
            })
        }

        CoroutineLauncher.launchGuarded(this, TAG) {
            auth = savedAuthOrClose() ?: return@launchGuarded
            // With a category limit the fixed entries are absent, so the empty id makes
            // refreshCategories pick the first allowed category.
            if (allowedCategoryIds() != null) selectedCategory = ""
            refreshCategories(true)
            // Migration runs on IO after the first category refresh has been launched; the flag
            // helpers run only when legacy ids actually moved.
            if (withContext(Dispatchers.IO) { migrateLegacyIds(FAVORITES_FILE, FAVORITES_KEY) }) {
                MigrateLegacyFavoritesFlag(this@VodActivity).execute()
            }
            if (withContext(Dispatchers.IO) { migrateLegacyIds(RECENTS_FILE, RECENTS_KEY) }) {
                MigrateLegacyRecentsFlag(this@VodActivity).execute()
            }
        }
    }

    /**
     * Ids kept by older versions under the key without a profile move into the profile's list,
     * once; true when any moved.
     */
    private fun migrateLegacyIds(file: String, key: String): Boolean {
        val prefs = getSharedPreferences(file, MODE_PRIVATE)
        // The flag is set even when nothing moved, so each file is migrated at most once.
        if (prefs.getBoolean("${key}_migrated", false)) return false
        val legacy = SavedIds.read(this, file, key)
        val scoped = SavedIds.profileKey(this, key)
        // distinct keeps the first copy of each id in order: profile ["3","5"] plus legacy
        // ["5","9"] gives ["3","5","9"].
        SavedIds.write(this, file, scoped, (SavedIds.read(this, file, scoped) + legacy).distinct())
        // The key without a profile is removed in the same edit that sets the flag.
        prefs.edit().remove(key).putBoolean("${key}_migrated", true).apply()
        return legacy.isNotEmpty()
    }

    /** Reloads the category list; with [reloadSelected] also the selected category's movies. */
    fun refreshCategories(reloadSelected: Boolean) {
        val username = auth?.username ?: return
        val allowed = allowedCategoryIds()
        CoroutineLauncher.launchGuarded(this, TAG) {
            val categories = withContext(Dispatchers.IO) {
                database.getCategories(username, AppDatabase.Kind.VOD).filter { allowed == null || it.categoryId in allowed }
            }
            // The fixed entries appear only without a limit, in the order favourites, recent, all.
            val specials = if (allowed != null) emptyList() else listOf(
                Category(FAVORITES, getString(R.string.favorites)),
                Category(RECENT, getString(R.string.recent)),
                Category(ALL, getString(R.string.all))
            )
            categoryAdapter.setItems(specials + categories)
            // An empty selection takes the first category; with no categories at all the coroutine
            // stops and the grid stays empty.
            if (selectedCategory.isEmpty()) selectedCategory = categories.firstOrNull()?.categoryId ?: return@launchGuarded
            if (reloadSelected) selectCategory(selectedCategory)
        }
    }

    private fun selectCategory(categoryId: String) {
        selectedCategory = categoryId
        endReached = false
        // Set before the load, so scrolling cannot fetch offsets from the old list while page 0
        // loads.
        isLoadingMore = true
        CoroutineLauncher.launchGuarded(this, TAG) {
            val page = withContext(Dispatchers.IO) { loadPage(categoryId, 0) }
            if (categoryId != selectedCategory) return@launchGuarded
            // Favourites and recents load in one query, so they end at once; a category page of 20
            // allows more, while 13 ends it.
            endReached = categoryId == FAVORITES || categoryId == RECENT || page.size < PAGE_SIZE
            vodList = page
            vodAdapter.setItems(vodList)
            isLoadingMore = false
        }
    }

    /**
     * A blocking read, called only inside IO; favourites and recents ignore the offset.
     */
    private fun loadPage(categoryId: String, offset: Int): List<VodStream> {
        val username = auth?.username ?: return emptyList()
        return when (categoryId) {
            FAVORITES -> database.getStreamsByIds(
                username, AppDatabase.Kind.VOD, SavedIds.readForProfile(this, FAVORITES_FILE, FAVORITES_KEY)
            )
            RECENT -> database.getStreamsByIds(username, AppDatabase.Kind.VOD, SavedIds.recent(this, RECENTS_FILE, RECENTS_KEY))
            else -> database.getStreams(
                username, AppDatabase.Kind.VOD, if (categoryId == ALL) allowedCategoryIds() else listOf(categoryId),
                OrderPreferences.getMovieMode(this), PAGE_SIZE, offset
            )
        }
    }

    private fun loadMore() {
        // Every scroll calls this, so these flags keep at most one page load running.
        if (isLoadingMore || endReached) return
        isLoadingMore = true
        val categoryId = selectedCategory
        // Category and offset are captured now, so the stale check below compares against the
        // state at launch.
        val offset = vodList.size
        CoroutineLauncher.launchGuarded(this, TAG) {
            val page = try {
                withContext(Dispatchers.IO) { loadPage(categoryId, offset) }
            } catch (e: Exception) {
                LoadMoreVodsFinishFailed(this@VodActivity).execute()
                return@launchGuarded
            }
            when {
                categoryId != selectedCategory -> LoadMoreVodsFinishStale(this@VodActivity).execute()
                page.isEmpty() -> {
                    endReached = true
                    LoadMoreVodsFinishEmpty(this@VodActivity).execute()
                }
                else -> {
                    // A short page ends paging; for example 20 rows keep it open and 7 close it.
                    endReached = page.size < PAGE_SIZE
                    loadedPage = page
                    // Counts rows whose streamId is not already listed; with ids 1 to 20 shown, a
                    // page 18 to 37 adds 17.
                    val added = page.count { new -> vodList.none { it.streamId == new.streamId } }
                    LoadMoreVodsUiUpdate(added, this@VodActivity).execute()
                }
            }
        }
    }

    /** [current] followed by the movies of the page just loaded that it does not hold yet. */
    fun mergeVods(current: List<VodStream>): List<VodStream> =
        (current + loadedPage).distinctBy { it.streamId }.also { loadedPage = emptyList() }

    private fun selectVod(stream: VodStream) {
        selectedVod = stream
        // Catalog details show at once; the panel's details replace them when they arrive.
        showVodDetails(stream)
        // Without an account only the catalog details are shown.
        val account = auth ?: return
        CoroutineLauncher.launchGuarded(this, TAG) {
            val response = withContext(Dispatchers.IO) {
                // Any failure becomes null, which takes the failed path below.
                runCatching { PanelService(this@VodActivity, database).getVodInfo(account, stream.streamId) }.getOrNull()
            }
            // Focus moved to another movie during the request, so this response is dropped.
            if (selectedVod?.streamId != stream.streamId) return@launchGuarded
            val info = response?.info
            if (response == null) {
                LoadVodDetailsShowFailed(this@VodActivity, stream).execute()
                LoadVodBackdropRefreshFailed(this@VodActivity).execute()
            } else {
                if (info == null) LoadVodDetailsShowNoInfo(this@VodActivity, stream).execute()
                else LoadVodDetailsApply(this@VodActivity, stream, response).execute()
                // The first non-blank backdrop wins, else movieImage; ["", "b.jpg"] gives "b.jpg".
                val backdrop = info?.backdropPath?.firstOrNull { it.isNotBlank() } ?: info?.movieImage
                if (backdrop.isNullOrBlank()) LoadVodBackdropRefreshMissing(this@VodActivity).execute()
                else LoadVodBackdropApply(this@VodActivity, backdrop).execute()
            }
            // The dialog opens only after the details are applied, because its message copies
            // txtVodInfo; a failed request still opens it with the catalog facts.
            if (pendingDialogVod?.streamId == stream.streamId) {
                pendingDialogVod = null
                MaybeOpenPendingVodDialog(this@VodActivity, stream).execute()
            }
        }
    }

    /** What the catalog itself says of the movie. */
    fun showVodDetails(stream: VodStream) {
        txtVodTitle.text = stream.catalogName
        // Missing parts are skipped; for example "2019 • Drama • ★ 7.5", or just "2019" when genre
        // and rating are null.
        txtVodInfo.text = listOfNotNull(stream.year, stream.genre, stream.rating?.let { "★ $it" }).joinToString(" • ")
    }

    fun applyVodDetails(stream: VodStream, response: VodInfoResponse) {
        // Without an info block this shows the catalog facts instead.
        val info = response.info ?: return showVodDetails(stream)
        txtVodTitle.text = stream.catalogName
        // The panel's genre is preferred over the catalog's; the director and plot follow on
        // separate lines.
        val facts = listOfNotNull(stream.year, info.genre ?: stream.genre, info.duration).joinToString(" • ")
        txtVodInfo.text = listOfNotNull(facts, info.director?.let { getString(R.string.director, it) }, info.plot)
            .joinToString("\n")
    }

    fun showBackdropPlaceholder() {
        // Clearing cancels any pending Glide load, so a late image cannot replace the placeholder.
        Glide.with(this).clear(imgBackdrop)
        imgBackdrop.setImageResource(R.color.backdrop_placeholder)
    }

    /** With no backdrop of its own, the selected movie's poster stands in, when it has one. */
    fun refreshBackdrop() {
        // A blank or missing poster leaves the placeholder in place.
        selectedVod?.streamIcon?.takeIf { it.isNotBlank() }?.let { applyBackdrop(it) }
    }

    fun applyBackdrop(url: String) {
        // The placeholder shows until the image loads.
        Glide.with(this).load(url).placeholder(R.color.backdrop_placeholder).into(imgBackdrop)
    }

    fun showVodDialog(stream: VodStream) {
        val id = stream.streamId.toString()
        // Favourite state is read when the dialog opens, which picks the neutral button's label.
        val favorite = id in SavedIds.readForProfile(this, FAVORITES_FILE, FAVORITES_KEY)
        AlertDialog.Builder(this)
            .setTitle(stream.catalogName)
            .setMessage(txtVodInfo.text)
            .setPositiveButton(R.string.play) { _, _ -> auth?.let { PlaybackLauncher.launchVod(this, stream, it.username) } }
            .setNeutralButton(if (favorite) R.string.remove_favorite else R.string.add_favorite) { _, _ ->
                SavedIds.toggle(this, FAVORITES_FILE, FAVORITES_KEY, id)
                // The grid reloads only while favourites is shown, so a toggled movie appears or
                // disappears there.
                refreshCategories(selectedCategory == FAVORITES)
            }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    companion object {
        private const val TAG = "VodActivity"
        /**
         * Rows per loadPage call; a shorter page marks the end of the category.
         */
        private const val PAGE_SIZE = 20
        /**
         * How many cards from the end of vodList the last visible card may be before the next page
         * loads.
         */
        private const val PRELOAD_DISTANCE = 8
        private const val ALL = "all"
        private const val FAVORITES = "favorites"
        private const val RECENT = "recent"
        /**
         * The movie favourites and recents files and keys, kept apart from the series ones.
         */
        private const val FAVORITES_FILE = "favorite_movies"
        private const val FAVORITES_KEY = "favorite_movie_ids"
        private const val RECENTS_FILE = "recent_movies"
        private const val RECENTS_KEY = "recent_movie_ids"
    }
}
