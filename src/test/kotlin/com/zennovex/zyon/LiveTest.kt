package com.zennovex.zyon

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.AppDriver.card
import com.zennovex.zyon.AppDriver.idleUntil
import com.zennovex.zyon.AppDriver.playUntil
import com.zennovex.zyon.AppDriver.titles
import com.zennovex.zyon.player.PlayerManager
import com.zennovex.zyon.utils.SavedIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.Stubs

@RunWith(RobolectricTestRunner::class)
class LiveTest {

    private fun live(vararg extras: Pair<String, Any>): LiveActivity {
        val intent = Intent(AppDriver.app, LiveActivity::class.java)
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as Boolean) }
        return AppDriver.launch(LiveActivity::class.java, intent)
    }

    private fun player(screen: LiveActivity) = ReflectionHelpers.getField<PlayerManager>(screen, "playerManager")

    @Test
    fun channelsListAndOnePlaysAndIsRecorded() {
        AppDriver.signIn()
        val screen = live()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerChannels)
        idleUntil { list.adapter!!.itemCount == 7 }
        assertEquals("Jornal 24h", titles(list).first())
        card(list, "Canal Cidade").performClick()
        assertEquals(Stubs.start().panel + "/live/demo/demo123/2.ts", player(screen).getStreamUrl())
        playUntil { player(screen).isPlaying }
        assertEquals(listOf("2"), SavedIds.recent(screen, "recent_channels", "recent_channel_ids"))
    }

    @Test
    fun sportsFilterKeepsOnlySportChannels() {
        AppDriver.signIn()
        val screen = live("extra_filter_sports" to true)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerChannels)
        idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Esporte Total", "Arena Futebol", "Basquete Ao Vivo"), titles(list))
    }

    @Test
    fun searchResultOpensItsChannelFullScreen() {
        AppDriver.signIn()
        val screen = live("extra_open_channel_id" to 3, "extra_start_fullscreen" to true)
        idleUntil { player(screen).getStreamUrl() != null }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.recyclerChannels).visibility)
        assertTrue(player(screen).getStreamUrl()!!.endsWith("/live/demo/demo123/3.ts"))
    }

    @Test
    fun failingChannelIsRetriedThenReported() {
        AppDriver.signIn()
        val screen = live("extra_open_channel_id" to 7)
        playUntil { ShadowToast.getTextOfLatestToast() == "Não foi possível conectar ao stream após múltiplas tentativas" }
        // The first failure and each of the five retries report the panel's answer, then the give-up message.
        assertEquals(7, ShadowToast.shownToastCount())
        assertTrue(ShadowToast.showedToast("Conteudo Indisponivel"))
    }

    @Test
    fun sportAgendaLoadsTheProviderPageAndBackStepsThroughHistory() {
        AppDriver.freshInstall()
        val agenda = AppDriver.launch(SportActivity::class.java)
        val web = agenda.findViewById<WebView>(R.id.sport_web_view)
        assertEquals(Stubs.start().provider + "/sport.html", shadowOf(web).lastLoadedUrl)
        web.loadUrl(Stubs.start().provider + "/sport.html?dia=amanha")
        assertTrue(agenda.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(agenda.isFinishing)
        assertFalse(web.canGoBack())
    }
}
