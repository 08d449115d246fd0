/*
 * Plays one VOD stream in full screen. The stream arrives as JSON in the intent, `PlayerManager`
 * plays it and a `PlayerView` shows it, with auto-hiding on-screen controls and D-pad and
 * media-key handling. `onCreate` runs setup in a fixed order: window flags, then stream parsing
 * (the screen closes if there is no stream), then views, username, player callbacks, listeners and
 * finally playback. A ticker runs once a second to update the seek bar and time labels and to save
 * watch progress now and then. That progress is stored per user under a key built from the stream.
 * On resume, the start position comes from an intent extra or from that saved history. For very
 * wide videos, a delayed check captures the video surface and, if the frame stays black, stops
 * playback and shows a fallback fragment.
 */
package com.zennovex.zyon

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.C
import androidx.media3.common.Tracks
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.google.gson.Gson
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.VodStream
import com.zennovex.zyon.navigation.DeltaStreamMux
import com.zennovex.zyon.navigation.OrbitTokenGate
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.player.PlayerManager
import com.zennovex.zyon.utils.FileNameBuilder
import com.zennovex.zyon.utils.NativePlaybackUtils
import com.zennovex.zyon.utils.PlaybackHistory
import com.zennovex.zyon.utils.ProfileStore
import com.zennovex.zyon.utils.WindowHelper
import fragments.NoSupportFragment

/**
 * Single-stream player screen; all timers run on main-looper handlers, so every callback below
 * runs on the UI thread.
 */
class VideoPlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var controlsLayout: ConstraintLayout
    private lateinit var noSupportContainer: FrameLayout
    private lateinit var btnPlayPause: ImageButton
    private lateinit var btnRewind: ImageButton
    private lateinit var btnFastForward: ImageButton
    private lateinit var btnAudioTrack: ImageButton
    private lateinit var btnSubtitles: ImageButton
    private lateinit var btnAspectRatio: ImageButton
    private lateinit var btnBack: ImageButton
    private lateinit var seekBar: SeekBar
    private lateinit var txtCurrentTime: TextView
    private lateinit var txtTotalTime: TextView
    private lateinit var txtTitle: TextView

    /**
     * Created in initPlayer; lifecycle methods that can run without it check isInitialized first.
     */
    private lateinit var playerManager: PlayerManager
    /**
     * Parsed in onCreate; the screen finishes before any view or player setup when it is null.
     */
    private var vodStream: VodStream? = null

    private lateinit var databaseHelper: AppDatabase
    private lateinit var vodProgressManager: PlaybackHistory
    private var username: String? = null
    /**
     * Mirrors whether controlsLayout is shown; hideControls and showControls are the only places
     * that change it.
     */
    private var controlsVisible = true
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by scheduleHideControls; hideDelayMs gives eight seconds of inactivity before the
     * controls hide.
     */
    private val hideControlsTask = Runnable { hideControls() }
    private val hideDelayMs = 8000L
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms for the life of the screen. The paused flag only skips the
     * update and does not stop the loop, which ends only in onDestroy via stopProgressTicker.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            if (!paused) {
                updateProgress()
            }
            progressHandler.postDelayed(this, 1000L)
        }
    }

    private val frameHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null exactly while a frame check is queued on frameHandler, so scheduleFrameCheck never
     * queues a second one.
     */
    private var pendingFrameCheck: Runnable? = null
    /**
     * Shared retry budget for both waiting conditions in performFrameCheck; once it reaches 3, a
     * waiting check stops rescheduling.
     */
    private var frameCheckRetries = 0
    /**
     * Once true, no further frame checks run until resetPlaybackState clears it for a new
     * playback.
     */
    private var blackFrameCheckDone = false
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Reused capture buffer. captureFrame replaces it only when the surface size changes, and
     * cancelFrameCheck and resetPlaybackState recycle it.
     */
    private var lastFrameBitmap: Bitmap? = null

    /**
     * True while playback is paused or the user is dragging the seek bar; the ticker leaves the
     * seek bar alone then.
     */
    private var paused = false

    /**
     * Makes restoreResumePosition seek only once, so later playback-start callbacks do not jump
     * back to the resume point.
     */
    private var resumeApplied = false
    /**
     * Index into both arrays below; 0 means the player starts in RESIZE_MODE_FILL with the label
     * at the same index.
     */
    private var aspectRatioIndex = 0
    private val aspectRatioModes = arrayOf(AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT)
    private val aspectRatioLabels = arrayOf("Esticar", "Original", "16:9", "4:3")

    /**
     * If the extra is missing or parses to null, finish() runs before bindViews, so onDestroy sees
     * no player and saveProgressOnExit returns early because vodStream is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        setContentView(R.layout.activity_video_player)

        vodProgressManager = PlaybackHistory.getInstance(this)
        setupWindow()

        // The stream comes only from this JSON extra; Gson maps it straight onto VodStream.
        val streamJson = intent.getStringExtra("vod_stream_json")
        vodStream = streamJson?.let { Gson().fromJson(it, VodStream::class.java) }

        if (vodStream == null) {
            finish()
            return
        }

        bindViews()
        initAuthState()
        initPlayer()
        bindListeners()
        startPlayback()
    }

    /**
     * Keeps the screen awake for as long as this window is shown, in addition to the secure-window
     * setting from WindowHelper.
     */
    private fun setupWindow() {
        WindowHelper.applySecure(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun bindViews() {
        playerView = findViewById(R.id.playerView)
        controlsLayout = findViewById(R.id.controlsLayout)
        noSupportContainer = findViewById(R.id.noSupportContainer)
        btnPlayPause = findViewById(R.id.btnPlayPause)
        btnRewind = findViewById(R.id.btnRewind)
        btnFastForward = findViewById(R.id.btnFastForward)
        btnAudioTrack = findViewById(R.id.btnAudioTrack)
        btnSubtitles = findViewById(R.id.btnSubtitles)
        btnAspectRatio = findViewById(R.id.btnAspectRatio)
        btnBack = findViewById(R.id.btnBack)
        seekBar = findViewById(R.id.seekBar)
        txtCurrentTime = findViewById(R.id.txtCurrentTime)
        txtTotalTime = findViewById(R.id.txtTotalTime)
        txtTitle = findViewById(R.id.txtTitle)
        // Shows "Filme" when the stream has no title.
        txtTitle.text = vodStream?.title ?: "Filme"
    }

    private fun initAuthState() {
        databaseHelper = AppDatabase.getInstance(this)
        username = loadUsername()
    }

    /**
     * Any database error is treated as "no saved user". A null username turns off both progress
     * saving and restoring.
     */
    private fun loadUsername(): String? {
        return try {
            databaseHelper.getSavedAuth()?.username
        } catch (e: Exception) {
            null
        }
    }

    private fun initPlayer() {
        playerManager = PlayerManager(this)
        playerManager.attachPlayerView(playerView)
        // Runs when PlayerManager reports playback started. Focus moves to play/pause unless the
        // user is on the seek bar; the request is posted so it runs on a later main-loop turn.
        playerManager.setOnPlaybackStarted {
            startProgressTicker()
            updateTotalTime()
            btnPlayPause.setImageResource(R.drawable.ic_pause)
            if (!seekBar.hasFocus()) {
                btnPlayPause.post {
                    btnPlayPause.requestFocus()
                }
            }
            // Resume happens here rather than in startPlayback, so the seek targets a player that
            // has started.
            restoreResumePosition()
            scheduleHideControls()
        }
        // Errors whose text contains "nao suport" (any case) show the fallback fragment instead of
        // a toast.
        playerManager.setOnError { error ->
            if (error.contains("nao suport", ignoreCase = true)) {
                showUnsupportedFallback()
                return@setOnError
            }
            Toast.makeText(this, "Erro na reprodução: $error", Toast.LENGTH_SHORT).show()
        }
        playerManager.setOnBufferingChanged { }
        // Width feeds performFrameCheck's 3000-pixel test. The call does nothing if a check is
        // already queued or finished.
        playerManager.setOnVideoSizeChanged { width, height ->
            videoWidth = width
            videoHeight = height
            scheduleFrameCheck()
        }
    }

    private fun bindListeners() {
        // Same branches as togglePlayPause, but resuming here also posts the progress ticker
        // again.
        btnPlayPause.setOnClickListener {
            if (playerManager.isPlaying) {
                playerManager.pausePlayback()
                btnPlayPause.setImageResource(R.drawable.ic_play)
                paused = true
            } else {
                playerManager.resumePlayback()
                btnPlayPause.setImageResource(R.drawable.ic_pause)
                paused = false
                startProgressTicker()
            }
            scheduleHideControls()
        }
        btnRewind.setOnClickListener {
            rewindTenSeconds()
            scheduleHideControls()
        }
        btnFastForward.setOnClickListener {
            forwardTenSeconds()
            scheduleHideControls()
        }
        btnAudioTrack.setOnClickListener { showAudioTrackDialog() }
        btnSubtitles.setOnClickListener { showSubtitleDialog() }
        btnAspectRatio.setOnClickListener {
            cycleAspectRatio()
            scheduleHideControls()
        }
        btnBack.setOnClickListener { finish() }

        // The seek bar works in percent of duration. For example, progress 25 on a 7,200,000 ms
        // video seeks to 1,800,000 ms. Changes made by updateProgress have fromUser false and are
        // ignored, so there is no seek feedback loop.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                val duration = playerManager.getDuration()
                // Before the duration is known the drag does nothing, which avoids dividing into
                // an unknown length.
                if (duration <= 0) return
                val target = (progress * duration) / 100
                playerManager.seekTo(target)
                refreshCurrentTime()
            }

            // Pausing ticker updates while dragging keeps the thumb from being pulled back to the
            // playing position; auto-hide is held off until release.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                paused = true
                cancelHideControls()
            }

            // Clears paused whatever it was before the drag, so ticker updates resume after
            // release.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                paused = false
                scheduleHideControls()
            }
        })
        // Tapping the video toggles the controls overlay.
        playerView.setOnClickListener {
            if (controlsVisible) {
                hideControls()
            } else {
                showControls()
            }
        }
        // Any control gaining focus, for example by D-pad movement, makes the controls visible and
        // restarts the eight-second hide timer.
        val focusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (!controlsVisible) {
                    showControls()
                }
                scheduleHideControls()
            }
        }
        listOf(btnPlayPause, btnRewind, btnFastForward, btnAudioTrack, btnSubtitles, btnAspectRatio, btnBack).forEach {
            it.onFocusChangeListener = focusListener
        }
        seekBar.onFocusChangeListener = focusListener
    }

    /**
     * Called by the ticker. Example: position 90,000 ms of 5,400,000 ms gives progress 1.
     */
    private fun updateProgress() {
        val position = playerManager.currentPosition
        val duration = playerManager.getDuration()
        if (duration > 0) {
            val progress = ((position * 100) / duration).toInt()
            seekBar.progress = progress
            refreshCurrentTime()
            // Duration is often unknown when playback starts, so the total label is retried until
            // it leaves "00:00".
            if (txtTotalTime.text == "00:00" || txtTotalTime.text.isEmpty()) {
                updateTotalTime()
            }
            // With about one tick per second, position % 5000 < 1000 holds roughly once in each
            // five seconds of playback. For example, 15,400 ms saves and 16,400 ms does not.
            if (position > 0 && position % 5000 < 1000) {
                saveWatchProgress(position, duration)
            }
        }
    }

    /**
     * Shows "00:00" until the player reports a positive duration.
     */
    private fun updateTotalTime() {
        val duration = playerManager.getDuration()
        if (duration > 0) {
            txtTotalTime.text = formatTime(duration)
        } else {
            txtTotalTime.text = "00:00"
        }
    }

    private fun refreshCurrentTime() {
        txtCurrentTime.text = formatTime(playerManager.currentPosition)
    }

    private fun updatePlayPauseIcon() {
        val playing = playerManager.isPlaying
        btnPlayPause.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
    }

    /**
     * Posts the ticker to run at once; it then repeats by itself.
     */
    private fun startProgressTicker() {
        progressHandler.post(progressTicker)
    }

    private fun stopProgressTicker() {
        progressHandler.removeCallbacks(progressTicker)
    }

    /**
     * Removing the task before posting leaves at most one pending hide, so each interaction
     * restarts the full delay.
     */
    private fun scheduleHideControls() {
        cancelHideControls()
        mainHandler.postDelayed(hideControlsTask, hideDelayMs)
    }

    private fun cancelHideControls() {
        mainHandler.removeCallbacks(hideControlsTask)
    }

    /**
     * Also drops any pending hide, since the controls are already gone.
     */
    private fun hideControls() {
        controlsLayout.visibility = View.GONE
        controlsVisible = false
        cancelHideControls()
    }

    /**
     * Focus goes to play/pause so the D-pad has a target, unless the seek bar already holds it;
     * then the hide timer starts.
     */
    private fun showControls() {
        controlsLayout.visibility = View.VISIBLE
        controlsVisible = true
        if (!seekBar.hasFocus()) {
            btnPlayPause.requestFocus()
        }
        scheduleHideControls()
    }

    /**
     * Used by the media play/pause key. Unlike the button click, it does not post the progress
     * ticker again.
     */
    private fun togglePlayPause() {
        if (playerManager.isPlaying) {
            playerManager.pausePlayback()
            btnPlayPause.setImageResource(R.drawable.ic_play)
            paused = true
        } else {
            playerManager.resumePlayback()
            btnPlayPause.setImageResource(R.drawable.ic_pause)
            paused = false
        }
    }

    /**
     * The amount is passed to PlayerManager as 10L; the toast reports 10 seconds.
     */
    private fun rewindTenSeconds() {
        playerManager.seekBackward(10L)
        showToast("Retrocedeu 10s")
    }

    private fun forwardTenSeconds() {
        playerManager.seekForward(10L)
        showToast("Avançou 10s")
    }

    /**
     * Lists each track of every supported audio group, skipping groups with no supported track. If
     * no listed track is selected, checked stays -1 and the dialog opens with no row marked.
     */
    private fun showAudioTrackDialog() {
        val player = playerManager.player
        if (player == null) {
            showToast("Player não inicializado")
            return
        }
        val tracks = player.currentTracks
        val items = ArrayList<String>()
        val groups = ArrayList<Tracks.Group>()
        val trackIndices = ArrayList<Int>()
        var checked = -1
        tracks.groups.forEach { group ->
            if (group.mediaTrackGroup.type != C.TRACK_TYPE_AUDIO) {
                return@forEach
            }
            if (!group.isSupported(false)) {
                return@forEach
            }
            for (trackIndex in 0 until group.length) {
                val format = group.getTrackFormat(trackIndex)
                // items, groups and trackIndices grow together, one entry per track, so
                // groups[which] and trackIndices[which] are the track behind the chosen row.
                items += if (format.language != null && format.language != "und") {
                    "Áudio: ${format.language} (${format.sampleRate}Hz)"
                } else {
                    "Áudio ${items.size + 1} (${format.sampleRate}Hz)"
                }
                groups += group
                trackIndices += trackIndex
                if (group.isTrackSelected(trackIndex)) {
                    // When more than one track is selected, the last one listed becomes the marked
                    // row.
                    checked = items.size - 1
                }
            }
        }
        // With no usable audio tracks, a toast is shown instead of an empty dialog.
        if (items.isEmpty()) {
            showToast("Nenhuma faixa de áudio disponível")
            return
        }
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Selecionar Faixa de Áudio")
        dialog.setSingleChoiceItems(
            items.toTypedArray(),
            checked,
            DialogInterface.OnClickListener { dialogInterface, which ->
                playerManager.applyTrackOverride(groups[which], trackIndices[which])
                showToast("Faixa de áudio alterada")
                dialogInterface.dismiss()
            })
        dialog.setNegativeButton("Cancelar") { dialogInterface, _ -> dialogInterface.dismiss() }
        dialog.show()
    }

    /**
     * Same scan as the audio dialog but for text tracks. There is no empty check because the
     * disable row always exists.
     */
    private fun showSubtitleDialog() {
        val player = playerManager.player
        if (player == null) {
            showToast("Player não inicializado")
            return
        }
        val tracks = player.currentTracks
        val items = ArrayList<String>()
        val groups = ArrayList<Tracks.Group>()
        val trackIndices = ArrayList<Int>()
        var checked = -1
        // Row 0 is the "disable" entry. Track rows are therefore offset by one against groups and
        // trackIndices, which is why the click handler uses which - 1.
        items += "Desabilitar Legendas"
        tracks.groups.forEach { group ->
            if (group.mediaTrackGroup.type != C.TRACK_TYPE_TEXT) {
                return@forEach
            }
            if (!group.isSupported(false)) {
                return@forEach
            }
            for (trackIndex in 0 until group.length) {
                val format = group.getTrackFormat(trackIndex)
                items += if (format.language != null && format.language != "und") {
                    "Legenda: ${format.language}"
                } else {
                    "Legenda ${items.size}"
                }
                groups += group
                trackIndices += trackIndex
                if (group.isTrackSelected(trackIndex)) {
                    // If no subtitle is selected, checked stays -1, so even the disable row is
                    // left unmarked.
                    checked = items.size - 1
                }
            }
        }
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Selecionar Legendas")
        dialog.setSingleChoiceItems(
            items.toTypedArray(),
            checked,
            DialogInterface.OnClickListener { dialogInterface, which ->
                if (which == 0) {
                    playerManager.disableSubtitles()
                    showToast("Legendas desabilitadas")
                } else {
                    playerManager.applyTrackSelection(groups[which - 1], trackIndices[which - 1])
                    showToast("Faixa de legenda alterada")
                }
                dialogInterface.dismiss()
            })
        dialog.setNegativeButton("Cancelar") { dialogInterface, _ -> dialogInterface.dismiss() }
        dialog.show()
    }

    /**
     * Called from startPlayback and on every video size change. The guards make it a no-op before
     * initPlayer and bindViews, after a check has finished, or while one is already queued.
     */
    private fun scheduleFrameCheck() {
        if (!::playerManager.isInitialized || !::playerView.isInitialized) {
            return
        }
        if (blackFrameCheckDone || pendingFrameCheck != null) {
            return
        }
        // pendingFrameCheck is cleared before the check runs so that performFrameCheck can queue a
        // retry through scheduleFrameCheck.
        val checkTask = Runnable {
            pendingFrameCheck = null
            performFrameCheck()
        }
        pendingFrameCheck = checkTask
        // Each attempt, including retries, waits OVERLAY_CHECK_DELAY_MS (ten seconds).
        frameHandler.postDelayed(checkTask, OVERLAY_CHECK_DELAY_MS)
    }

    /**
     * Drops any queued check and frees the capture buffer. A check that has already started its
     * capture is not cancelled by this.
     */
    private fun cancelFrameCheck() {
        pendingFrameCheck?.let { frameHandler.removeCallbacks(it) }
        pendingFrameCheck = null
        lastFrameBitmap?.recycle()
        lastFrameBitmap = null
    }

    /**
     * A URL build failure throws to the outer catch, which closes the screen. A playStream failure
     * only shows a toast, and the rest of the method still runs.
     */
    private fun startPlayback() {
        val stream = vodStream ?: return
        try {
            hideUnsupportedFallback()
            resetPlaybackState()
            val streamUrl = buildStreamUrl(stream)
            try {
                playerManager.playStream(streamUrl, stream.title ?: "Unknown")
            } catch (e: Throwable) {
                showToast("Erro ao iniciar o vídeo.")
            }
            scheduleFrameCheck()
            // Defaults to 0 here, while restoreResumePosition reads the same extra with -1 to tell
            // "absent" from "start at zero". When present, both seek to it.
            val startPosition = intent.getLongExtra("start_position", 0L)
            if (startPosition > 0L) {
                playerView.postDelayed({
                    playerManager.seekTo(startPosition)
                }, 1000L)
            }
            saveLastWatched(stream)
        } catch (e: Exception) {
            showToast("Erro ao carregar o vídeo")
            finish()
        }
    }

    /**
     * Clears all frame-check state so a new playback gets a fresh check and a fresh retry budget.
     */
    private fun resetPlaybackState() {
        cancelFrameCheck()
        frameCheckRetries = 0
        blackFrameCheckDone = false
        videoWidth = 0
        videoHeight = 0
        lastFrameBitmap?.recycle()
        lastFrameBitmap = null
    }

    // Only wide videos are checked: if the frame stays black after playback has started,
    // playback is stopped and the unsupported fallback is shown.
    private fun performFrameCheck() {
        // Checks queued before the screen began finishing or was destroyed do nothing.
        if (blackFrameCheckDone || isFinishing || isDestroyed) {
            return
        }
        // Runs with whatever size was last reported. If no size has arrived yet, width is 0 and
        // the check is marked done for this playback.
        if (videoWidth < 3000) {
            blackFrameCheckDone = true
            return
        }
        // Waits for playback. Each retry comes ten seconds later, and after three retries it stops
        // rescheduling without marking the check done.
        if (!playerManager.isPlaying) {
            if (frameCheckRetries >= 3) {
                return
            }
            frameCheckRetries++
            scheduleFrameCheck()
            return
        }
        // Waits until at least nine seconds have played, drawing on the same three-retry budget as
        // the branch above.
        if (playerManager.currentPosition < 9000L) {
            if (frameCheckRetries >= 3) {
                return
            }
            frameCheckRetries++
            scheduleFrameCheck()
            return
        }
        // PixelCopy on a SurfaceView needs API level N, so older devices skip the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            blackFrameCheckDone = true
            return
        }
        if (controlsVisible) {
            hideControls()
        }
        // Fallback needs two black captures 700 ms apart. A null capture or a non-black first
        // frame ends the check with playback untouched.
        captureFrame { bitmap ->
            if (bitmap == null) {
                blackFrameCheckDone = true
                return@captureFrame
            }
            if (!isBlackFrame(bitmap)) {
                blackFrameCheckDone = true
                return@captureFrame
            }
            frameHandler.postDelayed({
                captureFrame { retryBitmap ->
                    if (retryBitmap == null) {
                        blackFrameCheckDone = true
                        return@captureFrame
                    }
                    val stillBlack = isBlackFrame(retryBitmap)
                    blackFrameCheckDone = true
                    // Playback is stopped before the fallback is shown.
                    if (stillBlack) {
                        playerManager.stopPlayback()
                        showUnsupportedFallback()
                    }
                }
            }, 700L)
        }
    }

    /**
     * Always invokes callback once, with null when the surface is missing, hidden, zero-sized, of
     * an unknown type, or PixelCopy fails. The bitmap passed in is the shared lastFrameBitmap, so
     * it is only valid inside the callback.
     */
    private fun captureFrame(callback: (Bitmap?) -> Unit) {
        val surfaceView = playerView.videoSurfaceView
        if (surfaceView == null) {
            callback(null)
            return
        }
        if (!surfaceView.isShown || surfaceView.width <= 0 || surfaceView.height <= 0) {
            callback(null)
            return
        }
        val width = surfaceView.width
        val height = surfaceView.height
        val bitmap = lastFrameBitmap
        // A new buffer is made only on size change. For example, a 1920x1080 surface needs an
        // ARGB_8888 buffer of about 8.3 MB.
        val target = if (bitmap == null || bitmap.width != width || bitmap.height != height) {
            bitmap?.recycle()
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                lastFrameBitmap = it
            }
        } else {
            bitmap
        }
        when (surfaceView) {
            is SurfaceView -> {
                // Asynchronous; the result listener runs on frameHandler, that is, on the main
                // thread.
                PixelCopy.request(surfaceView, target, PixelCopy.OnPixelCopyFinishedListener { result ->
                    if (result == PixelCopy.SUCCESS) {
                        callback(target)
                    } else {
                        callback(null)
                    }
                }, frameHandler)
            }
            is TextureView -> {
                // Synchronous copy into target, so the callback runs before captureFrame returns.
                surfaceView.getBitmap(target)
                callback(target)
            }
            else -> {
                callback(null)
            }
        }
    }

    // Samples the frame on a grid; it counts as black when almost every sample is very dark.
    private fun isBlackFrame(bitmap: Bitmap): Boolean {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) {
            return false
        }
        // For large frames it samples every 8th pixel. Example: 1920x1080 is 2,073,600 pixels, so
        // step 8 gives 240 by 135, or 32,400 samples; smaller frames use step 4.
        val step = if (width.toLong() * height >= 1_000_000L) 8 else 4
        var total = 0
        var trulyDark = 0
        var maxLuma = 0
        for (y in 0 until height step step) {
            for (x in 0 until width step step) {
                val pixel = bitmap.getPixel(x, y)
                val r = (pixel shr 16) and 0xff
                val g = (pixel shr 8) and 0xff
                val b = pixel and 0xff
                // Integer luma with 299/587/114 weights, ignoring alpha. For example, RGB
                // (10,10,10) gives 10, which counts as dark.
                val luma = (r * 299 + g * 587 + b * 114) / 1000
                if (luma < 12) {
                    trulyDark++
                }
                if (luma > maxLuma) {
                    maxLuma = luma
                }
                total++
            }
        }
        if (total == 0) {
            return false
        }
        val trulyDarkRatio = trulyDark.toDouble() / total.toDouble()
        // Both conditions must hold. With 32,400 samples, at most 162 may reach 12 or above, and
        // no sample may exceed 18.
        return trulyDarkRatio >= 0.995 && maxLuma <= 18
    }

    /**
     * The container is shown and the controls hidden by direct visibility changes; controlsVisible
     * is left as it was. The fragment is added under a tag so hideUnsupportedFallback can find it.
     */
    private fun showUnsupportedFallback() {
        noSupportContainer.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .add(R.id.noSupportContainer, NoSupportFragment.newInstance(), NO_SUPPORT_FRAGMENT_TAG)
            .commit()
        controlsLayout.visibility = View.GONE
    }

    /**
     * Removes the fallback fragment if present and shows the controls layout. startPlayback calls
     * it first, so a new playback starts with the fallback hidden.
     */
    fun hideUnsupportedFallback() {
        val current = supportFragmentManager.findFragmentByTag(NO_SUPPORT_FRAGMENT_TAG)
        if (current != null) {
            supportFragmentManager.beginTransaction().remove(current).commit()
        }
        noSupportContainer.visibility = View.GONE
        controlsLayout.visibility = View.VISIBLE
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Nothing is saved without a user and stream id, or when position or duration is not positive,
     * as happens before playback starts.
     */
    private fun saveProgressOnExit() {
        val user = username
        val movieId = vodStream?.streamId?.toString()
        if (user == null || movieId == null) {
            return
        }
        val position = playerManager.currentPosition
        val duration = playerManager.getDuration()
        if (position <= 0 || duration <= 0) {
            return
        }
        saveWatchProgress(position, duration)
    }

    /**
     * Resume source order: the intent extra if present (0 or more), otherwise saved history.
     * Without a username it returns early, so the extra is then applied only by the delayed seek
     * in startPlayback.
     */
    private fun restoreResumePosition() {
        if (resumeApplied) {
            return
        }
        val stream = vodStream ?: return
        val user = username ?: return
        val intentStart = intent.getLongExtra("start_position", -1L)
        if (intentStart >= 0) {
            resumeApplied = true
            if (intentStart > 0) {
                playerManager.seekTo(intentStart)
            } else {
                playerManager.seekTo(0L)
            }
            return
        }
        val movieId = stream.streamId.toString()
        val progressKey = buildProgressKey(stream)
        val progress = vodProgressManager.getProgress(movieId, user, progressKey)
        // Saved positions of 5000 ms or less, and completed items, are ignored, and resumeApplied
        // stays false. Example: a saved 4,000 ms starts from the beginning.
        if (progress == null || progress.isCompleted || progress.savedPosition <= 5000L) {
            return
        }
        playerManager.seekTo(progress.savedPosition)
        resumeApplied = true
    }

    /**
     * Progress is keyed by stream id, user and buildProgressKey; storage errors are swallowed so
     * playback is never interrupted.
     */
    private fun saveWatchProgress(position: Long, duration: Long) {
        val user = username ?: return
        val stream = vodStream ?: return
        val movieId = stream.streamId.toString()
        try {
            val progressKey = buildProgressKey(stream)
            vodProgressManager.saveProgress(
                movieId,
                user,
                progressKey,
                position,
                duration,
                stream.title,
                stream.year,
                stream.episodeRunTimeAsLong,
                stream.containerExtension,
                stream.streamIcon
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Each profile gets its own preferences file named "last_watched_" plus the profile id, or
     * "default" when no profile is active.
     */
    private fun saveLastWatched(stream: VodStream) {
        try {
            val profileId = ProfileStore.getActiveProfileId(this) ?: "default"
            val prefs = getSharedPreferences("last_watched_$profileId", MODE_PRIVATE)
            prefs.edit()
                .putString("last_watched_movie_id", stream.streamId.toString())
                .putString("last_watched_movie_title", stream.title)
                .putLong("last_watched_timestamp", System.currentTimeMillis())
                .apply()
        } catch (_: Exception) {
        }
    }

    /**
     * Saving and restoring must build the same key. Title is used unless blank, then name, then
     * "unknown", together with the year from extractYear.
     */
    private fun buildProgressKey(stream: VodStream): String {
        val baseName = stream.title?.takeIf { it.isNotBlank() }
            ?: stream.name
            ?: "unknown"
        val year = extractYear(stream)
        return FileNameBuilder.buildName(stream.streamId.toString(), null, baseName, year, stream.containerExtension)
    }

    /**
     * Tries year, then releaseDate. For values of four or more characters, the first four are
     * returned only if all are digits; otherwise the value is skipped. Shorter values count only
     * if all digits, so "12" gives "12" and "ab12345" is skipped.
     */
    private fun extractYear(stream: VodStream): String? {
        for (value in listOfNotNull(stream.year, stream.releaseDate)) {
            val raw = value.trim()
            if (raw.isEmpty()) {
                continue
            }
            if (raw.length >= 4) {
                val tail = raw.take(4)
                if (tail.all { it.isDigit() }) {
                    return tail
                }
                continue
            }
            if (raw.all { it.isDigit() }) {
                return raw
            }
        }
        return null
    }

    private fun buildStreamUrl(stream: VodStream): String {
        // Any failure here, including missing credentials or the enforce call throwing, reaches
        // the outer catch in startPlayback, which reports it and closes the screen.
        val auth = AppDatabase.getInstance(this).getSavedAuth()
            ?: throw IllegalStateException("Credenciais de acesso não encontradas. Faça login novamente.")
        // Credentials are read fresh from the database here, not taken from the cached username
        // field.
        val serverUrl = auth.serverUrl
        val username = auth.username
        val password = auth.password
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            throw IllegalStateException("Credenciais de acesso não encontradas. Faça login novamente.")
        }
        // Runs after the credential checks and before the URL is built; if it throws, no URL is
        // produced.
        OrbitTokenGate.enforce(this, OrbitTokenGate.Operation.VOD_PLAY)
        return DeltaStreamMux.buildVodStreamUrl(
            this,
            serverUrl,
            username,
            password,
            stream.streamId.toString(),
            stream.containerExtension ?: "mp4"
        )
    }

    /**
     * The next index comes from NativePlaybackUtils given the array size, and that index picks
     * both the resize mode and its label.
     */
    private fun cycleAspectRatio() {
        aspectRatioIndex = NativePlaybackUtils.nextAspectRatioIndex(aspectRatioIndex, aspectRatioModes.size)
        playerView.resizeMode = aspectRatioModes[aspectRatioIndex]
        showToast("Aspecto: ${aspectRatioLabels[aspectRatioIndex]}")
    }

    private fun formatTime(ms: Long): String {
        return NativePlaybackUtils.formatTime(ms)
    }

    /**
     * Saving here means progress survives even when the process is killed while the screen is in
     * the background.
     */
    override fun onPause() {
        super.onPause()
        playerManager.pausePlayback()
        paused = true
        saveProgressOnExit()
    }

    /**
     * The ticker is posted only when the player reports playing after resume.
     */
    override fun onResume() {
        super.onResume()
        playerManager.resumePlayback()
        paused = false
        if (::playerManager.isInitialized && playerManager.isPlaying) {
            startProgressTicker()
        }
    }

    /**
     * Frees the capture buffer and any queued check along with stopping playback.
     */
    override fun onStop() {
        super.onStop()
        cancelFrameCheck()
        if (::playerManager.isInitialized) {
            playerManager.stopPlayback()
        }
    }

    /**
     * Timers are cancelled first so no callback touches the player after release, and progress is
     * saved before release because saving reads position and duration from the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressTicker()
        cancelHideControls()
        cancelFrameCheck()
        saveProgressOnExit()
        if (::playerManager.isInitialized) {
            playerManager.release()
        }
    }

    /**
     * Saves progress on the system back path as well; finish is called again after the default
     * handling.
     */
    @Deprecated("Deprecated in the framework; kept for compatibility with existing navigation flow")
    override fun onBackPressed() {
        super.onBackPressed()
        saveProgressOnExit()
        finish()
    }

    /**
     * Any touch or key restarts the hide timer, but only while playing with the controls shown.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (::playerManager.isInitialized && playerManager.isPlaying && controlsVisible) {
            scheduleHideControls()
        }
    }

    /**
     * When the controls are hidden, the first D-pad press only reveals them, except LEFT, which
     * also rewinds. When they are shown, keys fall through to normal focus navigation. Media keys
     * act whatever the control state.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (!controlsVisible) {
                    showControls()
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (!controlsVisible) {
                    showControls()
                    rewindTenSeconds()
                    true
                } else {
                    val focusedView = currentFocus
                    // With nothing focused, or only the video focused, LEFT rewinds instead of
                    // moving focus.
                    if (focusedView == null || focusedView.id == R.id.playerView) {
                        rewindTenSeconds()
                        scheduleHideControls()
                        return true
                    }
                    super.onKeyDown(keyCode, event)
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!controlsVisible) {
                    showControls()
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }

            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!controlsVisible) {
                    showControls()
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }

            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                togglePlayPause()
                if (controlsVisible) {
                    scheduleHideControls()
                }
                true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                if (!playerManager.isPlaying) {
                    playerManager.resumePlayback()
                    btnPlayPause.setImageResource(R.drawable.ic_pause)
                    paused = false
                    startProgressTicker()
                    if (controlsVisible) {
                        scheduleHideControls()
                    }
                }
                true
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                if (playerManager.isPlaying) {
                    playerManager.pausePlayback()
                    btnPlayPause.setImageResource(R.drawable.ic_play)
                    paused = true
                }
                true
            }

            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                forwardTenSeconds()
                if (controlsVisible) {
                    scheduleHideControls()
                }
                true
            }

            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                rewindTenSeconds()
                if (controlsVisible) {
                    scheduleHideControls()
                }
                true
            }

            // The first BACK or ESC press hides the controls; a press with the controls hidden
            // saves progress and closes the screen.
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                if (controlsVisible) {
                    hideControls()
                    true
                } else {
                    saveProgressOnExit()
                    finish()
                    true
                }
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    companion object {
        const val EXTRA_VOD_STREAM = "vod_stream"
        private const val TAG = "VideoPlayerActivity"
        private const val NO_SUPPORT_FRAGMENT_TAG = "no_support_vod_fragment"
        /**
         * Delay before each frame check attempt, including retries.
         */
        private const val OVERLAY_CHECK_DELAY_MS = 10000L
    }
}
