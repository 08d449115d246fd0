/*
 * Drives the series screens end to end under Robolectric: it signs in, waits for the category and
 * series lists to fill, then checks counts, search, favourites, the episode list, playing an
 * episode and the Recentes count. The helpers read card titles from the RecyclerViews through
 * AppDriver, and idleUntil or playUntil wait until a condition holds.
 */
package com.zennovex.zyon

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.AppDriver.card
import com.zennovex.zyon.AppDriver.idleUntil
import com.zennovex.zyon.AppDriver.playUntil
import com.zennovex.zyon.AppDriver.titles
import com.zennovex.zyon.player.PlayerManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SeriesTest {

    private fun categories(screen: SeriesActivity) = titles(screen.findViewById(R.id.recyclerSeriesCategories))
    private fun series(screen: SeriesActivity) = titles(screen.findViewById(R.id.recyclerSeries))

    @Test
    fun seriesWithCountsSearchEpisodesAndRecents() {
        AppDriver.signIn()
        val controller = Robolectric.buildActivity(SeriesActivity::class.java).setup()
        val screen = controller.get()
        // The wait excludes labels still showing an ellipsis, so the counts compared below are
        // final.
        idleUntil { categories(screen).none { "…" in it } && series(screen).size == 5 }
        assertEquals(
            listOf("Todos (5)", "Favoritos (0)", "Recentes (0)", "Drama (1)", "Novelas (2)", "Comédia (2)"), categories(screen)
        )

        val search = screen.findViewById<EditText>(R.id.edtSearchSeries)
        search.setText("amo")
        // Right after typing, the list still shows all five series, and the filtered result
        // appears only once playUntil lets time run, so the filter is applied after a delay.
        idleUntil { true }
        assertEquals(5, series(screen).size)
        playUntil { series(screen) == listOf("Amor Proibido") }
        // A single letter leaves the list empty instead of matching most titles, so a search needs
        // more than one character.
        search.setText("a")
        playUntil { series(screen).isEmpty() }
        search.setText("")
        idleUntil { series(screen).size == 5 }

        card(screen.findViewById(R.id.recyclerSeries), "Família Doidona").performLongClick()
        idleUntil { "Favoritos (1)" in categories(screen) }

        card(screen.findViewById(R.id.recyclerSeries), "Casa de Papel Brasileira").performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(SeriesInfoActivity::class.java.name, open.component!!.className)
        // The list screen is paused and stopped here so that its start and resume at the end bring
        // it back, and the Recentes count can update after the episode is played.
        controller.pause().stop()
        val info = AppDriver.launch(SeriesInfoActivity::class.java, open)
        val episodes = info.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        idleUntil { titles(episodes).size == 5 }
        assertEquals(
            listOf("T1 E1 · O Plano", "T1 E2 · A Entrada", "T1 E3 · A Fuga", "T2 E1 · O Retorno", "T2 E2 · O Cofre"),
            titles(episodes)
        )
        card(episodes, "T1 E2 · A Entrada").performClick()
        // The private playerManager field is read by reflection to check the URL built from the
        // panel address and the episode id 3002.
        val player = ReflectionHelpers.getField<PlayerManager>(info, "playerManager")
        assertEquals(stubs.Stubs.start().panel + "/series/demo/demo123/3002.mp4", player.getStreamUrl())
        playUntil { player.isPlaying }

        controller.start().resume()
        idleUntil { "Recentes (1)" in categories(screen) }
    }

    @Test
    fun novelasShowsOnlyTheProviderNovelasCategories() {
        AppDriver.signIn()
        val screen = AppDriver.launch(
            SeriesActivity::class.java,
            Intent(AppDriver.app, SeriesActivity::class.java).putExtra("extra_filter_novelas", true)
        )
        idleUntil { categories(screen).none { "…" in it } && series(screen).isNotEmpty() }
        // With the extra set, only the provider's Novelas category is listed, and the counts cover
        // just its two series; a search then filters within them only.
        assertEquals(listOf("Todos (2)", "Favoritos (0)", "Recentes (0)", "Novelas (2)"), categories(screen))
        assertEquals(listOf("Amor Proibido", "Terra Prometida"), series(screen))
        screen.findViewById<EditText>(R.id.edtSearchSeries).setText("dr")
        playUntil { series(screen).isEmpty() }
    }
}
