package com.zennovex.zyon.utils

import android.content.Context
import com.google.gson.Gson

/** Values kept on the device as JSON, one SharedPreferences file per username. */
open class UserJsonStore(private val context: Context, private val prefix: String) {
    protected val gson = Gson()

    private fun prefs(username: String) = context.getSharedPreferences("${prefix}_$username", Context.MODE_PRIVATE)

    protected fun <T> read(username: String, key: String, type: Class<T>): T? =
        prefs(username).getString(key, null)?.let { runCatching { gson.fromJson(it, type) }.getOrNull() }

    protected fun write(username: String, key: String, value: Any) =
        prefs(username).edit().putString(key, gson.toJson(value)).apply()

    fun clearFor(username: String) = prefs(username).edit().clear().apply()
}
