/*
 * Drives the video player screen with movies from the synced catalogue: controls, remote keys,
 * aspect modes, subtitle choice, the saved resume position, error and fallback handling, and
 * closing without a movie. Each test signs in, finds the movie by title in AppDatabase and passes
 * it as JSON in the vod_stream_json extra. The private playerManager field is read by reflection
 * to check the playback state.
 */
package com.zennovex.zyon

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.ui.AspectRatioFrameLayout
import com.google.gson.Gson
import com.zennovex.zyon.AppDriver.USER
import com.zennovex.zyon.AppDriver.playUntil
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.player.PlayerManager
import fragments.NoSupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    /**
     * single() fails the test at once if the title matches nothing.
     */
    private fun open(title: String): VideoPlayerActivity {
        val home = AppDriver.signIn()
        val movie = AppDatabase.getInstance(home).searchVod(USER, title, 1).single()
        return AppDriver.launch(
            VideoPlayerActivity::class.java,
            Intent(home, VideoPlayerActivity::class.java).putExtra("vod_stream_json", Gson().toJson(movie))
        )
    }

    private fun manager(activity: VideoPlayerActivity) = ReflectionHelpers.getField<PlayerManager>(activity, "playerManager")

    /**
     * The resource id that the play/pause button's drawable was created from, which tells the play
     * icon from the pause icon.
     */
    private fun icon(activity: VideoPlayerActivity) =
        shadowOf(activity.findViewById<ImageButton>(R.id.btnPlayPause).drawable).createdFromResId

    @Test
    fun moviePlaysAndEachControlDoesWhatItSays() {
        val activity = open("Missão Final")
        val manager = manager(activity)
        assertEquals("Missão Final", activity.findViewById<TextView>(R.id.txtTitle).text)
        assertEquals(stubs.Stubs.start().panel + "/movie/demo/demo123/101.mp4", manager.getStreamUrl())
        playUntil { manager.isPlaying }
        // The demo movie lasts twelve seconds, so the fast forward and the rewinds below stay
        // within it.
        assertEquals("00:12", activity.findViewById<TextView>(R.id.txtTotalTime).text)
        assertEquals(R.drawable.ic_pause, icon(activity))

        activity.findViewById<View>(R.id.btnPlayPause).performClick()
        playUntil { !manager.isPlaying }
        assertEquals(R.drawable.ic_play, icon(activity))
        activity.findViewById<View>(R.id.btnFastForward).performClick()
        assertEquals("Avançou 10s", ShadowToast.getTextOfLatestToast())
        // Paused at the start, one fast forward must reach at least 10,000 ms, and two rewinds
        // must then bring the position back to exactly 0.
        assertTrue(manager.currentPosition >= 10_000)
        activity.findViewById<View>(R.id.btnRewind).performClick()
        activity.findViewById<View>(R.id.btnRewind).performClick()
        assertEquals(0L, manager.currentPosition)

        val modes = listOf(
            "Original" to AspectRatioFrameLayout.RESIZE_MODE_FIT, "16:9" to AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            "4:3" to AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, "Esticar" to AspectRatioFrameLayout.RESIZE_MODE_FILL
        )
        // Each click moves to the next mode in the order Original, 16:9, 4:3, Esticar, and the
        // toast and the PlayerView resize mode must agree at every step.
        for ((label, mode) in modes) {
            activity.findViewById<View>(R.id.btnAspectRatio).performClick()
            assertEquals("Aspecto: $label", ShadowToast.getTextOfLatestToast())
            assertEquals(mode, activity.findViewById<androidx.media3.ui.PlayerView>(R.id.playerView).resizeMode)
        }
        // This movie has no selectable audio track, so the button only reports that. The subtitle
        // dialog's first row is the option to disable subtitles.
        activity.findViewById<View>(R.id.btnAudioTrack).performClick()
        assertEquals("Nenhuma faixa de áudio disponível", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.btnSubtitles).performClick()
        val subtitles = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Desabilitar Legendas", subtitles.listView.adapter.getItem(0))
        subtitles.dismiss()

        // Media keys: PLAY resumes and PLAY_PAUSE toggles, and the icon follows the state each
        // time.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
        playUntil { manager.isPlaying }
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        playUntil { !manager.isPlaying }
        assertEquals(R.drawable.ic_play, icon(activity))
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        playUntil { manager.isPlaying }
        assertEquals(R.drawable.ic_pause, icon(activity))
        // The first BACK hides the controls without finishing the screen; the second one closes
        // it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.controlsLayout).visibility)
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun subtitlesTurnOffAndBackOn() {
        val activity = open("Zona de Perigo")
        val player = manager(activity).player!!
        // True when any text track group is selected among the player's current tracks.
        fun subtitleShown() = player.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected }
        fun choose(row: Int) {
            activity.findViewById<View>(R.id.btnSubtitles).performClick()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, row, row.toLong())
        }
        // Waits until both subtitle tracks of this movie are loaded. Row 0 disables subtitles and
        // row 1 picks a track, and each choice takes effect only after playback time advances.
        playUntil { player.currentTracks.groups.count { it.type == C.TRACK_TYPE_TEXT } == 2 }
        choose(0)
        assertEquals("Legendas desabilitadas", ShadowToast.getTextOfLatestToast())
        playUntil { !subtitleShown() }
        choose(1)
        assertEquals("Faixa de legenda alterada", ShadowToast.getTextOfLatestToast())
        playUntil { subtitleShown() }
    }

    @Test
    fun leavingSavesThePositionAndReopeningResumesThere() {
        val first = open("Missão Final")
        playUntil { manager(first).isPlaying }
        first.findViewById<View>(R.id.btnFastForward).performClick()
        // Position right after the 10 s jump. Two BACK presses close the screen, which must save
        // this position so that relaunching with the same intent resumes at or past it.
        val left = manager(first).currentPosition
        repeat(2) { first.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        assertTrue(first.isFinishing)

        val again = AppDriver.launch(VideoPlayerActivity::class.java, first.intent)
        playUntil { manager(again).isPlaying }
        assertTrue(manager(again).currentPosition >= left)
    }

    @Test
    fun brokenStreamReportsTheErrorAndUndecodableVideoShowsTheFallback() {
        val broken = open("Filme Quebrado")
        // A stream that fails to load shows the player's error message in a toast.
        playUntil { ShadowToast.getTextOfLatestToast() == "Erro na reprodução: Conteudo Indisponivel" }

        // No decoder here renders a frame, so the playback checks find the format unsupported.
        val undecodable = AppDriver.launch(VideoPlayerActivity::class.java, Intent(broken.intent).putExtra(
            "vod_stream_json", Gson().toJson(AppDatabase.getInstance(broken).searchVod(USER, "Cartas", 1).single())
        ))
        // The fallback container becomes visible and holds a NoSupportFragment, while the playback
        // controls are hidden.
        playUntil { undecodable.findViewById<View>(R.id.noSupportContainer).visibility == View.VISIBLE }
        playUntil { undecodable.supportFragmentManager.fragments.any { it is NoSupportFragment } }
        assertEquals(View.GONE, undecodable.findViewById<View>(R.id.controlsLayout).visibility)
    }

    @Test
    fun withoutAMovieThePlayerCloses() {
        AppDriver.freshInstall()
        // A screen that finishes in onCreate is not started or resumed by the system.
        assertTrue(org.robolectric.Robolectric.buildActivity(VideoPlayerActivity::class.java).create().get().isFinishing)
    }
}
