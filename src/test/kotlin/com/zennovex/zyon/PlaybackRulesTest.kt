/*
 * Checks playback rules that need no screen: private native URL helpers of PlayerManager reached
 * by reflection, time and aspect-ratio helpers, download file names, and saved progress kept per
 * user.
 */
package com.zennovex.zyon

import com.zennovex.zyon.player.PlayerManager
import com.zennovex.zyon.utils.FileNameBuilder
import com.zennovex.zyon.utils.NativePlaybackUtils
import com.zennovex.zyon.utils.PlaybackHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {

    private val manager by lazy { PlayerManager(AppDriver.app) }

    /**
     * Looks up the only declared method with this name, since single fails on none or several,
     * makes it accessible and invokes it on manager with the boxed arguments.
     */
    private fun native(name: String, vararg args: Any): Any? =
        PlayerManager::class.java.declaredMethods.single { it.name == name }.apply { isAccessible = true }.invoke(manager, *args)

    @Test
    fun nativeLibraryTellsVodApartAndPicksTheLiveFormToTry() {
        assertEquals(true, native("nativeIsVodUrl", "http://h/movie/u/p/1.mp4"))
        assertEquals(true, native("nativeIsVodUrl", "http://h/series/u/p/9.mkv"))
        assertEquals(false, native("nativeIsVodUrl", "http://h/live/u/p/1.ts"))
        val live = "http://h/live/u/p/7.ts"
        // Expected mapping: index 0 with false keeps the URL, 3 with true swaps .ts for .m3u8, 1
        // with false swaps back, and a URL without extension gains .m3u8.
        assertEquals(live, native("nativeSelectStreamUrl", live, 0, false))
        assertEquals("http://h/live/u/p/7.m3u8", native("nativeSelectStreamUrl", live, 3, true))
        assertEquals("http://h/live/u/p/7.ts", native("nativeSelectStreamUrl", "http://h/live/u/p/7.m3u8", 1, false))
        assertEquals("http://h/live/u/p/7.m3u8", native("nativeSelectStreamUrl", "http://h/live/u/p/7", 0, true))
        assertEquals("http://h/movie/u/p/1.mp4", native("nativeSelectStreamUrl", "http://h/movie/u/p/1.mp4", 3, true))
    }

    @Test
    fun timeAspectAndProgressKeyRules() {
        // Negative times clamp to 00:00, and hours show only from one hour on: 3,725,000 ms is 1 h
        // 2 min 5 s.
        assertEquals("00:00", NativePlaybackUtils.formatTime(-5))
        assertEquals("59:59", NativePlaybackUtils.formatTime(3_599_999))
        assertEquals("1:02:05", NativePlaybackUtils.formatTime(3_725_000))
        assertEquals(0, NativePlaybackUtils.nextAspectRatioIndex(3, 4))
        assertEquals("12_Um_Filme_2019.mkv", FileNameBuilder.buildName("12", null, " Um Filme! ", "2019", "mkv"))
        assertEquals("12_Sem_Ano", FileNameBuilder.buildName("12", null, "Sem Ano", null, null))
    }

    @Test
    fun progressIsKeptPerUserAndKeyAndCompletesNearTheEnd() {
        val history = PlaybackHistory.getInstance(AppDriver.app)
        // 94% of the duration stays incomplete and 95% completes, so the completion threshold lies
        // between the two.
        history.saveProgress("1", "ana", "k", 9_400, 10_000, "T", null, null, "mp4", null)
        assertFalse(history.getProgress("1", "ana", "k")!!.isCompleted)
        history.saveProgress("1", "ana", "k", 9_500, 10_000, "T", null, null, "mp4", null)
        assertTrue(history.getProgress("1", "ana", "k")!!.isCompleted)
        assertNull(history.getProgress("1", "bia", "k"))
        assertNull(history.getProgress("2", "ana", "k"))
        history.clearFor("ana")
        assertNull(history.getProgress("1", "ana", "k"))
    }
}
