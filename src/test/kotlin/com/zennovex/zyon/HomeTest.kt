package com.zennovex.zyon

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.zennovex.zyon.AppDriver.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.Stubs

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeShowsAccountLogoAdAndOpensEachScreen() {
        val home = AppDriver.signIn()
        idleUntil { home.findViewById<TextView>(R.id.usu).text == AppDriver.USER }
        assertTrue(home.findViewById<TextView>(R.id.mes).text.matches(Regex("([0-9A-F-]{2}:){5}[0-9A-F-]{2}")))
        assertTrue(home.findViewById<ImageView>(R.id.myImageView).drawable is BitmapDrawable)
        assertEquals(Stubs.start().provider + "/ads.html", shadowOf(home.findViewById<WebView>(R.id.webViewAd)).lastLoadedUrl)

        val tiles = mapOf(
            R.id.live to LiveActivity::class.java, R.id.sport to LiveActivity::class.java,
            R.id.movie to VodActivity::class.java, R.id.series to SeriesActivity::class.java,
            R.id.telenovelas to SeriesActivity::class.java, R.id.kids to KidsActivity::class.java,
            R.id.agenda to SportActivity::class.java, R.id.mudar to PlaylistActivity::class.java,
            R.id.configs to SettingsActivity::class.java, R.id.search to GlobalSearchActivity::class.java
        )
        for ((tile, screen) in tiles) {
            home.findViewById<View>(tile).performClick()
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(tile == R.id.sport, intent.getBooleanExtra("extra_filter_sports", false))
            assertEquals(tile == R.id.telenovelas, intent.getBooleanExtra("extra_filter_novelas", false))
        }
    }

    @Test
    fun sportsAndNovelasWithoutConfiguredCategoriesOpenUnfilteredWithNotice() {
        val home = AppDriver.signIn()
        home.getSharedPreferences("provider_config", Context.MODE_PRIVATE).edit()
            .remove("sport_category_ids").putString("novelas_category_ids", " , ").commit()
        home.findViewById<View>(R.id.sport).performClick()
        assertEquals("Filtro de esportes indisponível. Exibindo todos os canais.", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(home).nextStartedActivity.hasExtra("extra_filter_sports"))
        home.findViewById<View>(R.id.telenovelas).performClick()
        assertEquals("Filtro de novelas indisponível. Exibindo todas as séries.", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(home).nextStartedActivity.hasExtra("extra_filter_novelas"))
    }

    @Test
    fun exitDialogCancelsOrClosesHome() {
        val home = AppDriver.signIn()
        home.findViewById<View>(R.id.sair).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.button).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(home.isFinishing)
        home.onBackPressedDispatcher.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonExit).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun providerTypeThreeHasNoAdBanner() {
        val home = AppDriver.signIn()
        home.getSharedPreferences("provider_config", Context.MODE_PRIVATE).edit().putInt("layout_type", 3).commit()
        val again = AppDriver.launch(HomeActivity::class.java)
        assertEquals(View.GONE, again.findViewById<View>(R.id.webViewAd).visibility)
        assertEquals(null, shadowOf(again.findViewById<WebView>(R.id.webViewAd)).lastLoadedUrl)
    }

    @Test
    fun failedMainPageFallsBackToABlankPage() {
        val home = AppDriver.signIn()
        val web = home.findViewById<WebView>(R.id.webViewAd)
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("http://localhost/ads.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(web).webViewClient.onReceivedError(web, request, null)
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
    }
}
