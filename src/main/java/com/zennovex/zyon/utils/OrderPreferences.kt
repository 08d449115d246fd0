package com.zennovex.zyon.utils

import android.content.Context

/** How each list (channels, movies, series) is ordered: as the panel sends it, or by name. */
object OrderPreferences {
    enum class OrderMode { DEFAULT, ALPHABETICAL }

    private fun get(context: Context, list: String) =
        context.getSharedPreferences("order_preferences", Context.MODE_PRIVATE).getString(list, null)
            ?.let { name -> OrderMode.values().firstOrNull { it.name == name } } ?: OrderMode.DEFAULT

    private fun set(context: Context, list: String, mode: OrderMode) =
        context.getSharedPreferences("order_preferences", Context.MODE_PRIVATE).edit().putString(list, mode.name).apply()

    fun getChannelMode(context: Context) = get(context, "channels")
    fun getMovieMode(context: Context) = get(context, "movies")
    fun getSeriesMode(context: Context) = get(context, "series")
    fun setChannelMode(context: Context, mode: OrderMode) = set(context, "channels", mode)
    fun setMovieMode(context: Context, mode: OrderMode) = set(context, "movies", mode)
    fun setSeriesMode(context: Context, mode: OrderMode) = set(context, "series", mode)
}
