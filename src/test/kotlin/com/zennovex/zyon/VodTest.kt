/*
 * Checks the movie screens: paged loading, category selection, the details dialog and playing from
 * it, details and backdrop following what the panel answers, alphabetical order from settings, and
 * the kids screen. The helpers open the signed-in screen, switch category by clicking its card,
 * and open a movie's dialog, each waiting on vodList or on the latest dialog.
 */
package com.zennovex.zyon

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.AppDriver.card
import com.zennovex.zyon.AppDriver.idleUntil
import com.zennovex.zyon.AppDriver.titles
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.utils.OrderPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VodTest {

    private fun open(): VodActivity {
        AppDriver.signIn()
        val vod = AppDriver.launch(VodActivity::class.java)
        idleUntil { vod.vodList.isNotEmpty() }
        return vod
    }

    /**
     * Clicks the category card, then waits until the names in the loaded list satisfy until, which
     * by default accepts any non-empty list.
     */
    private fun category(vod: VodActivity, name: String, until: (List<String>) -> Boolean = { it.isNotEmpty() }) {
        card(vod.findViewById(R.id.recyclerCategories), name).performClick()
        idleUntil { until(vod.vodList.map { it.catalogName!! }) }
    }

    /** Clicks the movie's card and waits for the dialog that opens once its details are in. */
    private fun openDialog(grid: RecyclerView, title: String): AlertDialog {
        // The previous dialog is dismissed and remembered, so the wait accepts only a newly
        // opened, showing dialog, even when the same movie is opened twice.
        val before = ShadowDialog.getLatestDialog()
        before?.dismiss()
        card(grid, title).performClick()
        idleUntil { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun moviesPageInSelectShowDetailsAndPlayFromTheDialog() {
        val vod = open()
        val categories = titles(vod.findViewById(R.id.recyclerCategories))
        assertEquals(listOf("Favoritos", "Recentes", "Todos", "Ação", "Infantil", "Drama", "Animação"), categories)
        // The first page holds 20 movies. Scrolling to the 20th card must load the rest, 30 in
        // all, with no stream id repeated.
        assertEquals(20, vod.vodList.size)
        val grid = vod.findViewById<RecyclerView>(R.id.recyclerVods)
        AppDriver.cards(grid)
        grid.scrollToPosition(19)
        AppDriver.cards(grid)
        idleUntil { vod.vodList.size == 30 }
        assertEquals(30, vod.vodList.map { it.streamId }.toSet().size)

        category(vod, "Drama") { it.first() == "Cartas de Amor" }
        // Opening the dialog also fills the screen's title and info panel. The neutral button
        // closes it and leaves the movie in Favoritos, and the positive one starts
        // VideoPlayerActivity with stream 203.
        val dialog = openDialog(grid, "Cartas de Amor")
        assertEquals("Cartas de Amor", vod.findViewById<TextView>(R.id.txtVodTitle).text)
        assertTrue(vod.findViewById<TextView>(R.id.txtVodInfo).text.contains("Duas pessoas se reencontram por cartas."))
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idleUntil { !dialog.isShowing }
        openDialog(grid, "Cartas de Amor").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var started: android.content.Intent? = null
        idleUntil { shadowOf(vod).nextStartedActivity?.also { started = it } != null }
        assertEquals(VideoPlayerActivity::class.java.name, started!!.component!!.className)
        assertTrue(started!!.getStringExtra("vod_stream_json")!!.contains("\"stream_id\":203"))

        // Playing the movie made it the only recent entry, and the neutral button made it the only
        // favourite.
        category(vod, "Favoritos") { it == listOf("Cartas de Amor") }
        category(vod, "Recentes") { it == listOf("Cartas de Amor") }
    }

    @Test
    fun detailsAndBackdropFollowWhatThePanelAnswers() {
        val vod = open()
        category(vod, "Ação")
        val grid = vod.findViewById<RecyclerView>(R.id.recyclerVods)
        val info = vod.findViewById<TextView>(R.id.txtVodInfo)
        val backdrop = vod.findViewById<ImageView>(R.id.imgBackdrop)
        openDialog(grid, "Missão Final")
        // When the panel returns details, the director appears in the info and the backdrop
        // becomes a loaded bitmap.
        AppDriver.playUntil { info.text.contains("Direção: Ana Souza") && backdrop.drawable is BitmapDrawable }

        // Without extra details from the panel, the info falls back to year and rating, and the
        // backdrop keeps the placeholder colour.
        openDialog(grid, "Alvo Duplo")
        assertEquals("2001 • ★ 7", info.text.toString())
        assertEquals(vod.getColor(R.color.backdrop_placeholder), (backdrop.drawable as ColorDrawable).color)

        val db = AppDatabase.getInstance(vod)
        val auth = db.getSavedAuth()!!
        // With /gone appended, the details request fails, yet a new screen still opens the dialog
        // with year, rating and a colour backdrop.
        db.saveAuth(auth.copy(serverUrl = auth.serverUrl + "/gone"))
        AppDriver.launch(VodActivity::class.java).let { again ->
            idleUntil { again.vodList.isNotEmpty() }
            openDialog(again.findViewById(R.id.recyclerVods), "Fuga Noturna")
            assertEquals("2002 • ★ 7", again.findViewById<TextView>(R.id.txtVodInfo).text.toString())
            assertTrue(again.findViewById<ImageView>(R.id.imgBackdrop).drawable is ColorDrawable)
        }
    }

    @Test
    fun alphabeticalOrderFromSettingsOrdersTheList() {
        AppDriver.signIn()
        OrderPreferences.setMovieMode(AppDriver.app, OrderPreferences.OrderMode.ALPHABETICAL)
        val vod = AppDriver.launch(VodActivity::class.java)
        idleUntil { vod.vodList.isNotEmpty() }
        val names = vod.vodList.map { it.catalogName!! }
        // The names must already be in case-insensitive order, so sorting them changes nothing.
        assertEquals(names.sortedWith(String.CASE_INSENSITIVE_ORDER), names)
        assertEquals("Alvo Duplo", names.first())
    }

    @Test
    fun kidsShowsOnlyTheProviderKidsCategories() {
        AppDriver.signIn()
        val kids = AppDriver.launch(KidsActivity::class.java)
        idleUntil { kids.vodList.isNotEmpty() }
        assertEquals(listOf("Infantil", "Animação"), titles(kids.findViewById(R.id.recyclerCategories)))
        assertEquals(listOf("Aventura na Floresta"), kids.vodList.map { it.catalogName })
    }
}
