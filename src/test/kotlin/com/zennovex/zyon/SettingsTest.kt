/*
 * Checks the settings screen: clearing movie, channel and series history, the refusal when no user
 * is saved, changing the parental password, and choosing list order. Actions are reached as cards
 * of a RecyclerView grid. Results are read back from SharedPreferences files, PlaybackHistory,
 * MovieDetailsCache and the toasts that Robolectric records.
 */
package com.zennovex.zyon

import android.content.Context.MODE_PRIVATE
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.AppDriver.USER
import com.zennovex.zyon.AppDriver.idleUntil
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.utils.MovieDetailsCache
import com.zennovex.zyon.utils.OrderPreferences
import com.zennovex.zyon.utils.PlaybackHistory
import com.zennovex.zyon.utils.PlaybackLauncher
import com.zennovex.zyon.utils.SavedIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Measures and lays out the grid on a 2000 by 4000 area so every card gets a child view, then
     * takes the child at the action's ordinal. This needs the grid to list SettingsAction values
     * in declaration order, with all of them fitting in that area.
     */
    private fun item(settings: SettingsActivity, action: SettingsAction): View {
        val grid = settings.findViewById<RecyclerView>(R.id.recycler_actions)
        grid.measure(0, 0); grid.layout(0, 0, 2000, 4000)
        return grid.getChildAt(action.ordinal)
    }

    private fun prefs(name: String) = AppDriver.app.getSharedPreferences(name, MODE_PRIVATE)

    @Test
    fun clearingHistoryEmptiesWhatItNames() {
        val home = AppDriver.signIn()
        // Seeds every kind of history: a launched movie, saved progress for stream 203, a recent
        // channel and a recent series, so each clear can be shown to touch only its own.
        val movie = AppDatabase.getInstance(home).searchVod(USER, "Cartas", 1).single()
        PlaybackLauncher.launchVod(home, movie, USER)
        PlaybackHistory.getInstance(home).saveProgress("203", USER, "key", 60_000, 600_000, null, null, null, null, null)
        SavedIds.recordRecent(home, "recent_channels", "recent_channel_ids", "1")
        SavedIds.recordRecent(home, "recent_series", null, "301")
        val settings = AppDriver.launch(SettingsActivity::class.java)

        item(settings, SettingsAction.CLEAR_MOVIE_HISTORY).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Histórico limpo" }
        // Movie history is checked in three places: the recent_movies_default file, the
        // recent_movie_ids_default key of recent_movies and the saved progress. The channel key
        // must survive.
        assertTrue(prefs("recent_movies_default").all.isEmpty())
        assertNull(prefs("recent_movies").getString("recent_movie_ids_default", null))
        assertNull(PlaybackHistory.getInstance(home).getProgress("203", USER, "key"))
        assertNotNull(prefs("recent_channels").getString("recent_channel_ids_default", null))

        // Resetting the toasts keeps the next wait from matching the previous "Histórico limpo".
        ShadowToast.reset()
        item(settings, SettingsAction.CLEAR_CHANNEL_HISTORY).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Histórico limpo" }
        assertTrue(prefs("recent_channels_default").all.isEmpty())
        assertNull(prefs("recent_channels").getString("recent_channel_ids_default", null))

        ShadowToast.reset()
        item(settings, SettingsAction.CLEAR_SERIES_HISTORY).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Histórico limpo" }
        assertTrue(prefs("recent_series_default").all.isEmpty())
    }

    @Test
    fun withoutSavedUserMovieHistoryIsKept() {
        // Without a saved sign-in, clearing movie history only shows a toast and leaves both the
        // recent ids and the watch progress in place.
        AppDriver.freshInstall()
        SavedIds.recordRecent(AppDriver.app, "recent_movies", "recent_movie_ids", "101")
        MovieDetailsCache.getInstance(AppDriver.app).saveWatchProgress(1, USER, 5, 10)
        val settings = AppDriver.launch(SettingsActivity::class.java)
        item(settings, SettingsAction.CLEAR_MOVIE_HISTORY).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Nenhum usuário salvo" }
        assertEquals(listOf("101"), SavedIds.recent(AppDriver.app, "recent_movies", "recent_movie_ids"))
        assertNotNull(MovieDetailsCache.getInstance(AppDriver.app).getWatchHistory(1, USER))
    }

    @Test
    fun parentalPasswordChangesOnlyWithTheCurrentOneAndANewOne() {
        AppDriver.freshInstall()
        val settings = AppDriver.launch(SettingsActivity::class.java)
        item(settings, SettingsAction.CHANGE_PARENTAL_PASSWORD).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val current = dialog.findViewById<EditText>(R.id.edit_current_password)
        val new = dialog.findViewById<EditText>(R.id.edit_new_password)
        val confirm = dialog.findViewById<View>(R.id.button_confirm)

        // Three attempts, with 0000 as the current password on a fresh install: a wrong current
        // password; then the right one with a blank new one, which counts as empty and keeps the
        // dialog open; then a valid change, which is saved under parental_control and closes the
        // dialog.
        current.setText("1234"); new.setText("4321"); confirm.performClick()
        assertEquals("Senha atual incorreta", ShadowToast.getTextOfLatestToast())
        current.setText("0000"); new.setText("   "); confirm.performClick()
        assertEquals("A nova senha não pode ficar vazia", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        new.setText("4321"); confirm.performClick()
        assertEquals("Senha alterada", ShadowToast.getTextOfLatestToast())
        assertEquals("4321", prefs("parental_control").getString("password", null))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun orderDialogShowsStoredModeAndSavesTheChosenOne() {
        AppDriver.freshInstall()
        val settings = AppDriver.launch(SettingsActivity::class.java)
        // Before any choice, the card subtitle shows the stored default mode. Saving alphabetical
        // for movies must leave the series mode at its default and update the subtitle in place.
        assertEquals("Padrão", item(settings, SettingsAction.ORDER_MOVIES).findViewById<TextView>(R.id.txtCardSubtitle).text)
        item(settings, SettingsAction.ORDER_MOVIES).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Ordenar filmes", dialog.findViewById<TextView>(R.id.text_title).text)
        assertTrue(dialog.findViewById<RadioButton>(R.id.radio_default).isChecked)
        dialog.findViewById<RadioButton>(R.id.radio_alphabetical).isChecked = true
        dialog.findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(OrderPreferences.OrderMode.ALPHABETICAL, OrderPreferences.getMovieMode(settings))
        assertEquals(OrderPreferences.OrderMode.DEFAULT, OrderPreferences.getSeriesMode(settings))
        assertEquals("Alfabética", item(settings, SettingsAction.ORDER_MOVIES).findViewById<TextView>(R.id.txtCardSubtitle).text)
    }
}
