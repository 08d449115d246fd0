package com.zennovex.zyon.utils

import android.content.Context
import com.google.gson.Gson
import com.zennovex.zyon.StringListTypeToken

/**
 * Lists of ids kept per profile in SharedPreferences: favourites, and the recently played items
 * that SettingsActivity clears ("<file>_<profile>" maps each id to when it was played; with a list
 * key, "<file>" also keeps the ids newest first under "<listKey>_<profile>").
 */
object SavedIds {
    private const val RECENT_LIMIT = 30
    private val gson = Gson()

    fun profileKey(context: Context, key: String) = "${key}_${ProfileStore.getActiveProfileId(context) ?: "default"}"

    fun read(context: Context, file: String, key: String): List<String> =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null)
            ?.let { gson.fromJson<List<String>>(it, StringListTypeToken().type) }.orEmpty()

    fun write(context: Context, file: String, key: String, ids: List<String>) =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, gson.toJson(ids)).apply()

    /** The profile's list [listKey] of [file]. */
    fun readForProfile(context: Context, file: String, listKey: String) = read(context, file, profileKey(context, listKey))

    /** Adds or removes [id] in the profile's list; true when it is now in it. */
    fun toggle(context: Context, file: String, listKey: String, id: String): Boolean {
        val key = profileKey(context, listKey)
        val ids = read(context, file, key)
        write(context, file, key, if (id in ids) ids - id else ids + id)
        return id !in ids
    }

    fun recordRecent(context: Context, file: String, listKey: String?, id: String) {
        context.getSharedPreferences(profileKey(context, file), Context.MODE_PRIVATE).edit()
            .putLong(id, System.currentTimeMillis()).apply()
        if (listKey != null) {
            val key = profileKey(context, listKey)
            write(context, file, key, (listOf(id) + read(context, file, key)).distinct().take(RECENT_LIMIT))
        }
    }

    /** Recently played ids, newest first. */
    fun recent(context: Context, file: String, listKey: String?): List<String> =
        if (listKey != null) readForProfile(context, file, listKey)
        else context.getSharedPreferences(profileKey(context, file), Context.MODE_PRIVATE).all
            .entries.sortedByDescending { it.value as? Long ?: 0L }.map { it.key }.take(RECENT_LIMIT)
}
