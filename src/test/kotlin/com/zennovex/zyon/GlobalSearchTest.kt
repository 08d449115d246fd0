package com.zennovex.zyon

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.AppDriver.idleUntil
import com.zennovex.zyon.AppDriver.titles
import com.zennovex.zyon.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {

    @Test
    fun searchListsMatchesWithoutAdultTitlesAndOpensResults() {
        AppDriver.signIn()
        val search = AppDriver.launch(GlobalSearchActivity::class.java)
        val field = search.findViewById<EditText>(R.id.edtGlobalSearch)
        idleUntil { field.isEnabled }
        val live = search.findViewById<RecyclerView>(R.id.recyclerSearchLive)
        val vod = search.findViewById<RecyclerView>(R.id.recyclerSearchVod)
        val series = search.findViewById<RecyclerView>(R.id.recyclerSearchSeries)

        field.setText("filme")
        idleUntil { vod.adapter!!.itemCount > 0 }
        assertEquals(listOf("Filme Quebrado"), titles(vod))
        field.setText("cidade")
        idleUntil { live.adapter!!.itemCount == 1 && series.adapter!!.itemCount == 0 }
        assertEquals(listOf("Canal Cidade"), titles(live))
        assertEquals("2 resultados", search.findViewById<TextView>(R.id.txtSearchSubtitle).text.toString())

        field.setText(" c ")
        idleUntil { live.adapter!!.itemCount == 0 }
        assertEquals("Busque canais, filmes e séries", search.findViewById<TextView>(R.id.txtSearchSubtitle).text.toString())

        field.setText("amor")
        idleUntil { series.adapter!!.itemCount == 1 && vod.adapter!!.itemCount == 1 }
        titles(series); series.getChildAt(0).performClick()
        var started = shadowOf(search).nextStartedActivity
        assertEquals(SeriesInfoActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra("extra_series_json")!!.contains("\"series_id\":302"))
        titles(vod); vod.getChildAt(0).performClick()
        started = shadowOf(search).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra("vod_stream_json")!!.contains("\"stream_id\":203"))

        field.setText("jornal")
        idleUntil { live.adapter!!.itemCount == 1 }
        titles(live); live.getChildAt(0).performClick()
        started = shadowOf(search).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("extra_open_channel_id", -1))
        assertTrue(started.getBooleanExtra("extra_start_fullscreen", false))
    }

    @Test
    fun withoutSavedAccountTheScreenSaysSoAndCloses() {
        AppDriver.freshInstall()
        val search = AppDriver.launch(GlobalSearchActivity::class.java)
        idleUntil { search.isFinishing }
        assertEquals("Nenhuma conta salva", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun databaseSearchIsCaseInsensitiveLimitedAndTakesWildcardsLiterally() {
        AppDriver.signIn()
        val db = AppDatabase.getInstance(AppDriver.app)
        assertEquals(listOf("Arena Futebol"), db.searchLive(AppDriver.USER, "ARENA", 10).map { it.name })
        assertEquals(3, db.searchVod(AppDriver.USER, "a", 3).size)
        assertEquals(0, db.searchVod(AppDriver.USER, "%", 10).size)
        assertEquals(0, db.searchSeries("someone-else", "amor", 10).size)
    }
}
