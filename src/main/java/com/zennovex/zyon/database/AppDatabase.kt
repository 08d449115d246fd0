/*
 * Keeps one signed-in account and, per username, the catalog from the last sync in SQLite.
 * PanelService writes through saveAuth and replaceCatalog; screens read back categories, counts,
 * pages, id lists and search hits. Each stream is stored as Gson JSON and rebuilt by the Kind of
 * the query. Username, kind, id, name, category and position sit in columns for filtering and
 * sorting.
 */
package com.zennovex.zyon.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.zennovex.zyon.models.CatalogItem
import com.zennovex.zyon.models.Category
import com.zennovex.zyon.models.LiveStream
import com.zennovex.zyon.models.SavedAuth
import com.zennovex.zyon.models.SeriesStream
import com.zennovex.zyon.models.VodStream
import com.zennovex.zyon.utils.OrderPreferences

/**
 * The saved account and, per username, the catalog of the last sync: categories and streams of
 * each kind, every stream kept as the panel's JSON beside the columns it is looked up by.
 */
class AppDatabase private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "zyon.db", null, 1) {

    /**
     * The constant's name is what the kind column stores, and type is the class Gson decodes that
     * kind's JSON into. Renaming a constant leaves its saved rows unread until the next sync.
     */
    enum class Kind(val type: Class<out CatalogItem>) {
        LIVE(LiveStream::class.java), VOD(VodStream::class.java), SERIES(SeriesStream::class.java)
    }

    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        // The CHECK on id limits auth to a single row, which saveAuth overwrites and getSavedAuth
        // reads.
        db.execSQL("CREATE TABLE auth (id INTEGER PRIMARY KEY CHECK (id = 1), username TEXT NOT NULL, password TEXT NOT NULL, server_url TEXT NOT NULL, exp_date TEXT)")
        db.execSQL("CREATE TABLE categories (username TEXT NOT NULL, kind TEXT NOT NULL, category_id TEXT NOT NULL, name TEXT, position INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE streams (username TEXT NOT NULL, kind TEXT NOT NULL, id INTEGER NOT NULL, name TEXT, category_id TEXT, position INTEGER NOT NULL, json TEXT NOT NULL)")
        db.execSQL("CREATE INDEX streams_lookup ON streams (username, kind, category_id)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun getSavedAuth(): SavedAuth? =
        readableDatabase.rawQuery("SELECT username, password, server_url, exp_date FROM auth WHERE id = 1", null).use {
            // With no saved account there is no row and the result is null; exp_date may read back
            // as null.
            if (it.moveToFirst()) SavedAuth(it.getString(0), it.getString(1), it.getString(2), it.getString(3)) else null
        }

    fun saveAuth(auth: SavedAuth) {
        val values = ContentValues().apply {
            put("id", 1)
            put("username", auth.username)
            put("password", auth.password)
            put("server_url", auth.serverUrl)
            put("exp_date", auth.expDate)
        }
        // CONFLICT_REPLACE turns a second save into an overwrite of row 1 instead of a constraint
        // failure.
        writableDatabase.insertWithOnConflict("auth", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Replaces the user's categories and streams of one kind, in the order the panel sent them. */
    fun replaceCatalog(username: String, kind: Kind, categories: List<Category>, streams: List<CatalogItem>) {
        val db = writableDatabase
        // Deletes and inserts run in one transaction. An exception before setTransactionSuccessful
        // rolls everything back, leaving the previous catalog of this kind in place.
        db.beginTransaction()
        try {
            val args = arrayOf(username, kind.name)
            // Only this user's rows of this kind are removed; other kinds and other users are
            // untouched.
            db.delete("categories", "username = ? AND kind = ?", args)
            db.delete("streams", "username = ? AND kind = ?", args)
            // The list index becomes position, and this is how reads return the panel's order; the
            // first category gets 0.
            categories.forEachIndexed { index, category ->
                db.insert("categories", null, ContentValues().apply {
                    put("username", username); put("kind", kind.name); put("category_id", category.categoryId)
                    put("name", category.categoryName); put("position", index)
                })
            }
            streams.forEachIndexed { index, stream ->
                db.insert("streams", null, ContentValues().apply {
                    put("username", username); put("kind", kind.name); put("id", stream.catalogId)
                    put("name", stream.catalogName); put("category_id", stream.categoryId)
                    // The whole object is kept as JSON, so reads rebuild it with every field and
                    // not just the indexed columns.
                    put("position", index); put("json", gson.toJson(stream))
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getCategories(username: String, kind: Kind): List<Category> =
        readableDatabase.rawQuery(
            "SELECT category_id, name FROM categories WHERE username = ? AND kind = ? ORDER BY position",
            arrayOf(username, kind.name)
        ).use { c -> generateSequence { if (c.moveToNext()) Category(c.getString(0), c.getString(1)) else null }.toList() }

    /** Number of streams in each category of the user's catalog. */
    fun getCategoryCounts(username: String, kind: Kind): Map<String, Int> =
        readableDatabase.rawQuery(
            "SELECT category_id, COUNT(*) FROM streams WHERE username = ? AND kind = ? GROUP BY category_id",
            arrayOf(username, kind.name)
        ).use { c -> generateSequence { if (c.moveToNext()) (c.getString(0) ?: "") to c.getInt(1) else null }.toMap() }

    /** A page of the user's streams, of the given categories when not null, in [order]. */
    fun <T : CatalogItem> getStreams(
        username: String, kind: Kind, categoryIds: Collection<String>?,
        order: OrderPreferences.OrderMode, limit: Int = -1, offset: Int = 0
    ): List<T> {
        // Builds one placeholder per category: ids 3 and 7 give " AND category_id IN (?,?)". A
        // null collection adds no filter.
        val filter = categoryIds?.joinToString(",", " AND category_id IN (", ")") { "?" } ?: ""
        // Any mode other than ALPHABETICAL keeps the panel's order.
        val orderBy = if (order == OrderPreferences.OrderMode.ALPHABETICAL) "name COLLATE NOCASE" else "position"
        // The arguments follow the placeholders: username, kind, each category id, then limit and
        // offset. SQLite reads the default limit of -1 as no limit.
        return query(
            "SELECT json FROM streams WHERE username = ? AND kind = ?$filter ORDER BY $orderBy LIMIT ? OFFSET ?",
            listOf(username, kind.name) + categoryIds.orEmpty() + listOf(limit.toString(), offset.toString()), kind
        )
    }

    /** The user's streams with these ids, in the order of [ids]. */
    fun <T : CatalogItem> getStreamsByIds(username: String, kind: Kind, ids: List<String>): List<T> {
        if (ids.isEmpty()) return emptyList()
        // Rows come back in SQLite's order, so they are keyed by id and reordered below.
        val found = query<T>(
            "SELECT json FROM streams WHERE username = ? AND kind = ? AND id IN (${ids.joinToString(",") { "?" }})",
            listOf(username, kind.name) + ids, kind
        ).associateBy { it.catalogId.toString() }
        // Ids with no stored stream are dropped: asking for 9, 2 and 4 when only 2 and 9 exist
        // gives 9 then 2.
        return ids.mapNotNull { found[it] }
    }

    fun searchLive(username: String, query: String, limit: Int): List<LiveStream> = search(username, Kind.LIVE, query, limit)

    fun searchVod(username: String, query: String, limit: Int): List<VodStream> = search(username, Kind.VOD, query, limit)

    fun searchSeries(username: String, query: String, limit: Int): List<SeriesStream> = search(username, Kind.SERIES, query, limit)

    /** Case-insensitive match of the name anywhere, at most [limit] rows, alphabetically. */
    private fun <T : CatalogItem> search(username: String, kind: Kind, query: String, limit: Int): List<T> {
        // The backslash is escaped first so the escapes added for % and _ are not doubled.
        // "50%_off" becomes "%50\%\_off%", which matches those characters literally.
        val pattern = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        return query(
            "SELECT json FROM streams WHERE username = ? AND kind = ? AND name LIKE ? ESCAPE '\\' ORDER BY name COLLATE NOCASE LIMIT ?",
            listOf(username, kind.name, pattern, limit.toString()), kind
        )
    }

    /**
     * The cast is unchecked, so the caller's T must match the class of kind. toList runs inside
     * use, so every row is read before the cursor closes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : CatalogItem> query(sql: String, args: List<String>, kind: Kind): List<T> =
        readableDatabase.rawQuery(sql, args.toTypedArray()).use { c ->
            generateSequence { if (c.moveToNext()) gson.fromJson(c.getString(0), kind.type) as T else null }.toList()
        }

    /** Writes what SQLite still holds in its journal to the database file. */
    fun flush() {
        writableDatabase.rawQuery("PRAGMA wal_checkpoint(FULL)", null).use { it.moveToFirst() }
    }

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** One helper per application; a new application (a new process) gets its own. */
        @Synchronized
        fun getInstance(context: Context): AppDatabase =
            instance?.takeIf { it.appContext === context.applicationContext }
                ?: AppDatabase(context.applicationContext).also {
                    // A helper made for another application context is closed before the new one
                    // takes its place, so only one stays open.
                    instance?.close()
                    instance = it
                }
    }
}
