/*
 * Debounces search input. Every edit removes any queued search and cancels the running search job.
 * Queries of two or more characters get a search scheduled 600 ms later, an empty query resets the
 * search, and a one-character query clears the results.
 */
package com.zennovex.zyon

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(
    private val activity: SeriesActivity,
    private val handler: Handler
) : TextWatcher {
    /**
     * Holds the last queued search so that the next edit can remove it from the handler.
     */
    private var pendingSearch: Runnable? = null

    override fun afterTextChanged(editable: Editable?) {
        val query = editable?.toString() ?: ""
        pendingSearch?.let { handler.removeCallbacks(it) }
        SeriesActivity.getSearchJob(activity)?.cancel()
        // Typing "ab" then "abc" within 600 ms removes the "ab" runnable, so only "abc" is
        // searched.
        if (query.length >= 2) {
            SeriesActivity.showSearchLoading(activity)
            // Debounce: run the search only after typing pauses
            val delayedSearch = Runnable { runDelayedSearch(activity, query) }
            pendingSearch = delayedSearch
            handler.postDelayed(delayedSearch, 600L)
        } else if (query.length == 0) {
            SeriesActivity.resetSearch(activity, false, true)
        } else {
            SeriesActivity.clearSearchResults(activity)
        }
        val editText = SeriesActivity.getEdtSearchSeries(activity)
        SeriesActivity.setSearchFocused(activity, editText.isFocused)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    private companion object {
        fun runDelayedSearch(activity: SeriesActivity, query: String) {
            // Checked when the delay ends rather than when the search is queued, so disabling
            // search during the wait drops the query.
            if (!SeriesActivity.isSearchDisabled(activity)) {
                SeriesActivity.performSearch(activity, query)
            }
        }
    }
}
