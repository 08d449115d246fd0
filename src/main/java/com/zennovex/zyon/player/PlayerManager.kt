/*
 * Wraps one Media3 ExoPlayer for live channels and VOD files. playStream resolves the URL through
 * native code, builds an HLS or progressive source and starts playback. A Player.Listener then
 * drives retries, error messages and a check that video frames really render once playback starts.
 * Live failures are retried up to five times, switching to HLS on the third attempt, while HEVC
 * decoder failures rebuild the player with extension renderers on. attachPlayerView must run first
 * because it creates the player, and every handler shares the main looper and the retry,
 * generation and check flags.
 */
package com.zennovex.zyon.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.zennovex.zyon.models.WatchHistory
import com.zennovex.zyon.network.NetworkConfig
import com.zennovex.zyon.utils.MovieDetailsCache
import com.zennovex.zyon.utils.NativeLibraryLoader

class PlayerManager(private val context: Context) {

    companion object {
        private const val TAG = "PlayerManager"
        private const val HLS_MIN_BUFFER_MS = 2000
        private const val HLS_MAX_BUFFER_MS = 2500
        private const val TS_MIN_BUFFER_MS = 3000
        private const val TS_MAX_BUFFER_MS = 4000
        private const val RETRY_DELAY_MS = 500L
        /**
         * Live retries stop after this many attempts, and retryStream then reports the failure
         * instead.
         */
        private const val MAX_CONNECT_ATTEMPTS = 5
        /**
         * The attempt number at which retryStream switches to HLS and uses a 1500 ms delay.
         */
        private const val MAX_RETRY_STEP = 3
        /**
         * Minimum position advance, in ms, between a check's scheduling and its run that counts as
         * real playback without a rendered frame.
         */
        private const val MIN_PLAYBACK_MS = 800L
        /**
         * Time between posting a playback check and running it.
         */
        private const val CHECK_DELAY_MS = 2500L
        /**
         * Budget of scheduled checks per playback attempt; see schedulePlaybackCheck.
         */
        private const val MAX_DECODER_RETRIES = 2
        private const val UNSUPPORTED_FORMAT_MESSAGE = "Formato de video nao suportado pelo aparelho"
    }

    /**
     * support is the value from Tracks.Group.getTrackSupport for the selected video track, paired
     * with that track's format.
     */
    data class SelectedVideoTrackInfo(val support: Int, val format: Format)

    /**
     * Runs playback checks and main-thread release. Retry reloads go through retryHandler and
     * progress saves through progressHandler, all on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    var player: ExoPlayer? = null
        private set
    private var playerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * URL last passed to playStream. stopPlayback and release clear it, after which retries and
     * the decoder fallback do nothing.
     */
    private var streamUrl: String? = null
    /**
     * Set only at the third retry; buildMediaSource and nativeSelectStreamUrl both read it.
     */
    private var useHls = false
    private var retryCount = 0
    private val retryHandler = Handler(Looper.getMainLooper())
    private var retryRunnable: Runnable? = null
    private var formatAutoDetect = true

    /**
     * Set by resolveStreamUrl to "ts" or "m3u8", or to any value by setStreamFormat. It is stored
     * per server once the stream reaches READY.
     */
    private var streamFormat: String? = null
    private val serverCache = mutableMapOf<String, String>()
    private var pendingPlaybackCheck: Runnable? = null

    private var onPlaybackStarted: (() -> Unit)? = null
    private var onPlaybackEnded: (() -> Unit)? = null
    private var onError: ((String) -> Unit)? = null
    private var onBufferingChanged: ((Boolean) -> Unit)? = null
    private var onVideoSizeChanged: ((Int, Int) -> Unit)? = null

    private var videoWidth = 0
    private var videoHeight = 0

    /**
     * Incremented by resetPlaybackFlags. A check runnable captures the value when posted and does
     * nothing if it changed before it runs.
     */
    private var playbackGeneration = 0L
    /**
     * Set by onRenderedFirstFrame() and cleared only by resetPlaybackFlags. While true, no checks are scheduled, and
     * stopping playback keeps the decoder counters.
     */
    private var firstFrameRendered = false
    /**
     * True from posting a check until it runs or is cancelled, so at most one check is queued.
     */
    private var positionCheckPending = false
    private var decoderRetryCount = 0
    /**
     * Player position when the current check was posted; the check measures progress from here.
     */
    private var checkStartPosition = 0L
    /**
     * Decided per playStream call by nativeIsVodUrl. It picks the long-timeout source, turns off
     * retries and turns on progress saving.
     */
    private var vod = false
    /**
     * True while a live retry is in flight; the READY handler uses it to give the controller back.
     */
    private var reconnecting = false
    /**
     * Once set it stays set for this instance: every later recreate uses extension renderers, and
     * isHevcDecoderError always answers false.
     */
    private var ffmpegFallback = false
    private var watchHistoryStore: MovieDetailsCache? = null
    private var profileId: Long? = null
    private var username: String? = null
    private var progressHandler = Handler(Looper.getMainLooper())
    private var progressRunnable: Runnable? = null
    private var progressListener: ((Long, Long) -> Unit)? = null

    private val playerListener = object : Player.Listener {
        // Stopping playback before the first frame clears the check budget, so a resumed stream
        // gets a fresh set of checks.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                schedulePlaybackCheck()
            } else {
                cancelPendingCheck()
                if (!firstFrameRendered) {
                    decoderRetryCount = 0
                    checkStartPosition = 0
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    if (!checkVideoTracks()) return

                    // READY can arrive before isPlaying turns true. schedulePlaybackCheck then
                    // returns early, and onIsPlayingChanged(true) posts the check instead.
                    schedulePlaybackCheck()
                    // Records the format that worked for this server, keyed by scheme, host and
                    // port.
                    streamUrl?.let { url ->
                        streamFormat?.let { cacheServerEntry(url, it) }
                    }
                    // A successful reconnect restores the controller that retryStream hid; on
                    // either path the retry count starts over.
                    if (reconnecting) {
                        reconnecting = false
                        retryCount = 0
                        playerView?.setUseController(true)
                    } else {
                        retryCount = 0
                    }
                    // Drops a reload still queued from a failed retry, so it cannot restart a
                    // working stream.
                    cancelRetry()
                    onPlaybackStarted?.invoke()
                    onBufferingChanged?.invoke(false)
                }

                Player.STATE_ENDED -> {
                    // An end on a live stream is treated as a dropped connection and retried; only
                    // VOD reports the end to the listener.
                    if (!vod) {
                        retryStream()
                    } else {
                        onPlaybackEnded?.invoke()
                    }
                }

                Player.STATE_BUFFERING -> {
                    onBufferingChanged?.invoke(true)
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Checked first so an HEVC decoder failure rebuilds the player instead of showing the
            // unsupported-format message. Once the fallback is active this returns false and the
            // plain decoder path below applies.
            if (isHevcDecoderError(error)) {
                startFfmpegFallback()
                return
            }

            if (isDecoderError(error)) {
                onError?.invoke(UNSUPPORTED_FORMAT_MESSAGE)
                return
            }
            val message = when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> "Falha na conexao de rede"
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "Timeout na conexao de rede"
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> "Conteudo Indisponivel"
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> "Conteudo nao encontrado"
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> "Formato de container invalido"
                PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> "Playlist M3U8 invalida"
                else -> "Erro de reproducao: ${error.message ?: "Erro desconhecido"}"
            }
            onError?.invoke(message)
            // VOD errors are only reported, never retried. An unsupported container is retried but
            // falls through to the generic message.
            if (!vod) {
                when (error.errorCode) {
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
                    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
                    PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> retryStream()
                    else -> {}
                }
            }
        }

        override fun onRenderedFirstFrame() {
            // From here on no new checks are posted, since a rendered frame shows the decoder
            // works.
            firstFrameRendered = true
            cancelPendingCheck()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            videoWidth = videoSize.width
            videoHeight = videoSize.height
            onVideoSizeChanged?.invoke(videoWidth, videoHeight)
        }
    }

    init {
        // Must finish before the first external call below, which happens in playStream.
        NativeLibraryLoader.load(context)
    }

    /**
     * Must be called before playStream: until then player is null and playStream returns without
     * playing.
     */
    fun attachPlayerView(playerView: PlayerView) {
        this.playerView = playerView
        recreatePlayer()
        // The controller starts disabled; only the reconnect path in the READY handler enables it
        // again.
        playerView.setUseController(false)
        playerView.setControllerAutoShow(false)
    }

    /**
     * Releases first so two players never share the view; the track limits are then applied to the
     * new trackSelector.
     */
    private fun recreatePlayer() {
        releasePlayer()
        val lowEnd = isLowEndDevice()
        val rf = buildRenderersFactory(lowEnd, ffmpegFallback)
        player = createPlayer(rf, lowEnd)
        playerView?.setPlayer(player)
        limitVideoResolution()
    }

    private fun createPlayer(rf: RenderersFactory, lowEnd: Boolean): ExoPlayer {
        // A fresh selector per player; getTrackSelector and limitVideoResolution read this field.
        trackSelector = DefaultTrackSelector(context)
        val exoPlayer = ExoPlayer.Builder(context).apply {
            setRenderersFactory(rf)
            setTrackSelector(trackSelector!!)
            setLoadControl(buildLoadControl())

            setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            setSeekBackIncrementMs(5000L)
            setSeekForwardIncrementMs(5000L)
            // Each media source is prepared as soon as prepare is called rather than when it is
            // needed.
            setUseLazyPreparation(false)
        }.build()

        exoPlayer.addListener(playerListener)
        // Playback begins as soon as a source is prepared, with no separate play call.
        exoPlayer.playWhenReady = true
        if (!lowEnd) {
            // Foreground mode lets the player keep its resources while idle; it is skipped on
            // low-end devices.
            exoPlayer.setForegroundMode(true)
        }
        return exoPlayer
    }

    /**
     * Plays the same URL again on a player with extension renderers on. The flag is set before
     * building, so this player and every later recreate keep them. resetPlaybackFlags bumps the
     * generation, so a check queued for the old player is ignored.
     */
    private fun startFfmpegFallback() {
        val url = streamUrl ?: return
        ffmpegFallback = true
        cancelRetry()
        reconnecting = false
        retryCount = 0
        resetPlaybackFlags()
        val lowEnd = isLowEndDevice()
        val rf = buildRenderersFactory(lowEnd, true)
        releasePlayer()
        // createPlayer adds the listener to the new player, so errors from the fallback come back
        // through the same handlers.
        player = createPlayer(rf, lowEnd)
        playerView?.setPlayer(player)
        try {
            val src = buildMediaSource(resolveStreamUrl(url))
            player?.setMediaSource(src)
            player?.prepare()
            player?.playWhenReady = true
        } catch (e: Exception) {
            // A failure here is reported once, and no retry follows.
            onError?.invoke("Falha ao ativar fallback FFmpeg: ${e.message}")
        }
    }

    /**
     * Buffers at least 1500 ms and at most 4000 ms, and needs 1200 ms to start and to resume after
     * a rebuffer. It keeps 3000 ms of back buffer, measured from a keyframe.
     */
    private fun buildLoadControl(): DefaultLoadControl {
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(1500, 4000, 1200, 1200)
            .setPrioritizeTimeOverSizeThresholds(true)
            .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
            .setBackBuffer(3000, true)
            .build()
    }

    /**
     * Any one condition is enough. For example, an 8-core device on API 30 with a 256 MiB heap
     * limit is low-end because of the heap.
     */
    private fun isLowEndDevice(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            Runtime.getRuntime().availableProcessors() <= 4 ||
            Runtime.getRuntime().maxMemory() < 512L * 1024L * 1024L
    }

    private fun buildMediaSource(url: String): MediaSource {
        val uri = Uri.parse(url)

        // vod wins over useHls: a VOD URL always gets a progressive source with 10 s connect and
        // 30 s read timeouts, whatever the retry state.
        if (vod) {
            val httpFactory = DefaultHttpDataSource.Factory().apply {
                setUserAgent(NetworkConfig.buildUserAgent("Zyon VOD/3.0"))
                setConnectTimeoutMs(10_000)
                setReadTimeoutMs(30_000)
                // Redirects may switch between http and https.
                setAllowCrossProtocolRedirects(true)
                setKeepPostFor302Redirects(true)
            }
            val dsf = DefaultDataSource.Factory(context, httpFactory)
            return ProgressiveMediaSource.Factory(dsf).createMediaSource(MediaItem.fromUri(uri))
        }

        // Used after the third live retry. Chunkless preparation lets the player start from the
        // playlist without loading a segment first when it can.
        if (useHls) {
            val httpFactory = DefaultHttpDataSource.Factory().apply {
                setUserAgent(NetworkConfig.buildUserAgent("Zyon HLS/3.0"))
                setConnectTimeoutMs(2500)
                setReadTimeoutMs(4000)
                setAllowCrossProtocolRedirects(true)
                setKeepPostFor302Redirects(true)
            }
            val dsf = DefaultDataSource.Factory(context, httpFactory)
            return HlsMediaSource.Factory(dsf)
                .setAllowChunklessPreparation(true)
                .createMediaSource(MediaItem.fromUri(uri))
        }

        // Default live path: a progressive source with the shortest timeouts, 2 s to connect and 3
        // s per read, so a stalled server fails fast and reaches retryStream.
        val httpFactory = DefaultHttpDataSource.Factory().apply {
            setUserAgent(NetworkConfig.buildUserAgent("Zyon TS/3.0"))
            setConnectTimeoutMs(2000)
            setReadTimeoutMs(3000)
            setAllowCrossProtocolRedirects(true)
            setKeepPostFor302Redirects(true)
        }
        val dsf = DefaultDataSource.Factory(context, httpFactory)
        return ProgressiveMediaSource.Factory(dsf).createMediaSource(MediaItem.fromUri(uri))
    }

    private fun buildRenderersFactory(lowEnd: Boolean, ffmpeg: Boolean): RenderersFactory {
        return DefaultRenderersFactory(context).apply {
            // Lets a codec that fails to initialise hand over to the next decoder in the
            // selector's list.
            setEnableDecoderFallback(true)
            // ON adds extension renderers after the built-in ones, so they are used only when no
            // built-in decoder takes the format.
            setExtensionRendererMode(
                if (ffmpeg) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
            )
            // sortedByDescending is stable, so the default order is kept within the hardware and
            // software groups.
            setMediaCodecSelector(if (lowEnd) {
                MediaCodecSelector.DEFAULT
            } else {
                // default decoder list, hardware-accelerated decoders first
                MediaCodecSelector { mimeType, secure, tunneling ->
                    MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, tunneling).sortedByDescending { it.hardwareAccelerated }
                }
            })
        }
    }

    private fun checkVideoTracks(): Boolean {
        val player = player ?: return true
        val tracks = player.currentTracks
        for (group in tracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue

            for (i in 0 until group.length) {
                if (!group.isTrackSelected(i)) continue

                return true
            }
        }
        return true
    }

    /**
     * Applied to both the selector and the player, so later buildUpon calls in the track methods
     * start from these limits.
     */
    private fun limitVideoResolution() {
        val params = if (isLowEndDevice()) {
            trackSelector?.buildUponParameters()?.let { builder ->
                builder.setPreferredVideoMimeType("video/avc")
                builder.setMaxVideoSize(1920, 1080)
                builder.build()
            }
        } else {
            trackSelector?.buildUponParameters()?.let { builder -> builder.build() }
        }
        if (params != null) {
            trackSelector?.setParameters(params)
            player?.trackSelectionParameters = params
        }
    }

    /**
     * False until tracks are known, so checks wait until a video group appears, and audio-only
     * streams never get one.
     */
    private fun hasVideoTrackGroup(): Boolean {
        val tracks = player?.currentTracks?.takeIf { it.groups.isNotEmpty() } ?: return false
        return tracks.groups.any { it.type == C.TRACK_TYPE_VIDEO && it.length > 0 }
    }

    /**
     * Walks the cause chain, so a decoder init failure wrapped at any depth is found.
     */
    private fun findDecoderException(error: Throwable?): MediaCodecRenderer.DecoderInitializationException? {
        var current: Throwable? = error
        while (current != null) {
            if (current is MediaCodecRenderer.DecoderInitializationException) {
                return current
            }
            current = current.cause
        }
        return null
    }

    /**
     * True when a decoder init exception is in the causes or the error code is one of the four
     * decoding codes.
     */
    private fun isDecoderError(error: PlaybackException): Boolean {
        if (findDecoderException(error.cause) != null) {
            return true
        }
        return when (error.errorCode) {
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> true
            else -> false
        }
    }

    /**
     * For the four decoding codes, the MIME type comes from the init exception if present,
     * otherwise from the selected video track. Any other code counts only when a decoder init
     * exception is in its causes. Example: DECODING_FAILED with no init exception while an HEVC
     * track is selected returns true.
     */
    private fun isHevcDecoderError(error: PlaybackException): Boolean {
        if (ffmpegFallback) {
            return false
        }
        val decoderException = when (error.errorCode) {
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> findDecoderException(error.cause)
            else -> findDecoderException(error.cause) ?: return false
        }
        val format = decoderException?.mimeType ?: findVideoMimeType()
        return format == "video/hevc"
    }

    /**
     * Each scheduled check uses one unit of a budget of 2 that is counted in decoderRetryCount.
     * The first call makes it 1 and the second makes it 2. A third is refused until onIsPlayingChanged(false) or
     * resetPlaybackFlags resets the count.
     */
    private fun schedulePlaybackCheck() {
        if (player == null || firstFrameRendered || positionCheckPending) return
        if (!player!!.isPlaying) return
        if (!hasVideoTrackGroup()) return
        // Counts this check against the budget before posting it. A stall with no progress gives
        // the unit back in verifyPlaybackProgress.
        val n = decoderRetryCount + 1
        if (n > MAX_DECODER_RETRIES) return
        decoderRetryCount = n
        positionCheckPending = true
        checkStartPosition = player!!.currentPosition
        val gen = playbackGeneration
        pendingPlaybackCheck = Runnable {
            verifyPlaybackProgress(gen)
        }.also { mainHandler.postDelayed(it, CHECK_DELAY_MS) }
    }

    /**
     * Worked example with a non-HEVC track: posted at 10000 ms with count 1, the check runs at
     * 12400, and 2400 ≥ 800 posts a second check (count 2) from 12400. If that one also sees at
     * least 800 ms with no frame, the unsupported-format error is shown and playback stops.
     */
    private fun verifyPlaybackProgress(expectedGeneration: Long) {
        // a newer playback attempt has superseded this check
        if (playbackGeneration != expectedGeneration) return
        positionCheckPending = false
        pendingPlaybackCheck = null
        if (firstFrameRendered) return

        val p = player ?: return
        if (!p.isPlaying || p.playbackState == Player.STATE_IDLE || p.playbackState == Player.STATE_ENDED) return

        val trackInfo = findSelectedVideoTrack()
        val format = trackInfo?.format ?: findVideoFormat() ?: return
        val mimeType = format.sampleMimeType

        var progressed = p.currentPosition - checkStartPosition
        // Clamped because a seek back during the wait can move the position below the start.
        if (progressed < 0L) {
            progressed = 0L
        }
        val hevc = mimeType == "video/hevc"

        // Under 800 ms means the stream is stalled rather than playing without frames. The unit is
        // returned, so the same count is tried again, and repeated stalls keep checking every 2.5
        // s while playing.
        if (progressed < MIN_PLAYBACK_MS) {
            val n = decoderRetryCount - 1
            decoderRetryCount = if (n >= 0) n else 0
            schedulePlaybackCheck()
            return
        }

        if (decoderRetryCount < MAX_DECODER_RETRIES) {
            // Progress without a frame on HEVC goes to the extension decoder before any error is
            // shown.
            if (hevc && !ffmpegFallback) {
                startFfmpegFallback()
                return
            }
            schedulePlaybackCheck()
            return
        }

        onError?.invoke(UNSUPPORTED_FORMAT_MESSAGE)
        stopPlayback()
    }

    /**
     * Also clears the pending flag, so the next schedulePlaybackCheck can post again.
     */
    private fun cancelPendingCheck() {
        pendingPlaybackCheck?.let { mainHandler.removeCallbacks(it) }
        pendingPlaybackCheck = null
        positionCheckPending = false
    }

    /**
     * Called before each new source is set; bumping the generation invalidates any check already
     * queued.
     */
    private fun resetPlaybackFlags() {
        playbackGeneration++
        firstFrameRendered = false
        positionCheckPending = false
        decoderRetryCount = 0
        checkStartPosition = 0
        cancelPendingCheck()
    }

    /**
     * Leaves streamUrl and retry state alone, unlike resetAndRelease, so the caller can build a
     * new player for the same stream.
     */
    private fun releasePlayer() {
        cancelPendingCheck()
        player?.let {
            try {
                it.playWhenReady = false
                it.stop()
                it.clearMediaItems()
                it.clearVideoSurface()
            } catch (e: Exception) {
                // teardown failures are ignored; the player is still released below
            } finally {
                try {
                    it.release()
                } catch (e: Exception) {
                }
            }
        }
        // Detaching the view keeps it from holding a released player.
        playerView?.player = null
        player = null
        trackSelector = null
    }

    /**
     * Delays by attempt: 1, 2 and 3 get 300, 800 and 1500 ms, while 4 and 5 get 2000 and 2500 ms
     * (attempt × 500). A sixth call reports the failure.
     */
    private fun retryStream() {
        if (retryCount >= MAX_CONNECT_ATTEMPTS) {
            onError?.invoke("Não foi possível conectar ao stream após múltiplas tentativas")
            reconnecting = false
            return
        }
        if (streamUrl.isNullOrEmpty()) return
        retryCount++
        reconnecting = true
        playerView?.setUseController(false)
        playerView?.hideController()

        val attempt = retryCount
        // From the third attempt on the source is HLS, and nativeSelectStreamUrl receives useHls
        // true.
        if (attempt == MAX_RETRY_STEP) {
            useHls = true
            streamFormat = "m3u8"
        }

        cancelRetry()

        val delay = when (attempt) {
            1 -> 300L
            2 -> 800L
            MAX_RETRY_STEP -> 1500L
            else -> attempt * RETRY_DELAY_MS
        }
        // The new source is set at once. The delay above applies only when building or starting it
        // throws; the delayed reload then goes through playStream, which starts again from retry
        // count 0 and TS.
        try {
            val s = streamUrl

            if (s == null) {
                return
            }
            val src = buildMediaSource(resolveStreamUrl(s))

            // Reset after the source builds, so a resolve that throws leaves the current check
            // state untouched.
            resetPlaybackFlags()
            val p = player

            if (p == null) {
                return
            }
            p.stop()
            p.setMediaSource(src)
            p.prepare()
            p.playWhenReady = true
        } catch (e: Exception) {
            retryRunnable = Runnable {
                reloadCurrentStream()
            }
            retryHandler.postDelayed(retryRunnable!!, delay)
        }
    }

    private fun reloadCurrentStream() {
        streamUrl?.let { playStream(it) }
    }

    private fun cancelRetry() {
        retryRunnable?.let {
            retryHandler.removeCallbacks(it)
            retryRunnable = null
        }
    }

    private fun isVodUrl(url: String): Boolean {
        return nativeIsVodUrl(url)
    }

    /**
     * Resets every per-stream flag before resolving, so a call made while retrying or checking
     * starts a clean attempt.
     */
    fun playStream(streamUrl: String, channelName: String = "") {
        vod = isVodUrl(streamUrl)
        cancelRetry()
        retryCount = 0
        useHls = false
        reconnecting = false
        streamFormat = "ts"
        formatAutoDetect = true
        resetPlaybackFlags()
        this.streamUrl = streamUrl
        try {
            val src = buildMediaSource(resolveStreamUrl(streamUrl))

            val p = player

            if (p == null) {
                return
            }
            p.stop()
            p.setMediaSource(src)
            p.prepare()
            p.playWhenReady = true
        } catch (e: Exception) {
            // Only this call's failure is reported; no retry starts from here.
            onError?.invoke("Erro ao reproduzir canal: ${e.message}")
        }
    }

    /**
     * Saves VOD progress before stopping, while the player still reports position and duration.
     * The player itself is kept for a later playStream.
     */
    fun stopPlayback() {
        reportWatchProgress()
        cancelProgressUpdates()
        cancelRetry()
        cancelPendingCheck()
        player?.stop()
        streamUrl = null
        retryCount = 0
    }

    /**
     * From another thread the teardown is posted to the main looper, where the handlers and
     * listener run. It then happens after any work already queued there.
     */
    fun release() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resetAndRelease()
        } else {
            mainHandler.post { resetAndRelease() }
        }
    }

    /**
     * Unlike releasePlayer, it also clears the stream and the watch identity, so no further
     * progress saves happen.
     */
    private fun resetAndRelease() {
        reportWatchProgress()
        cancelProgressUpdates()
        cancelRetry()
        cancelPendingCheck()
        player?.let {
            try {
                it.playWhenReady = false
                it.stop()
                it.clearMediaItems()
                it.clearVideoSurface()
            } catch (e: Exception) {
                // teardown failures are ignored; the player is still released below
            } finally {
                try {
                    it.release()
                } catch (e: Exception) {
                }
            }
        }
        playerView?.player = null
        player = null
        trackSelector = null
        streamUrl = null
        retryCount = 0
        profileId = null
        username = null
    }

    fun resumePlayback() {
        player?.playWhenReady = true
    }

    val isPlaying: Boolean
        get() = player?.isPlaying == true

    fun getRendererCount(): Int = player?.rendererCount ?: 0

    fun getTrackSelector(): DefaultTrackSelector? {
        return trackSelector
    }

    val currentPosition: Long
        get() = player?.currentPosition ?: 0

    /**
     * ExoPlayer returns C.TIME_UNSET, a negative value, while the duration is unknown; the savers
     * below check for > 0.
     */
    fun getDuration(): Long {
        return player?.duration ?: 0
    }

    /**
     * Starts the 5 s save loop at once. It saves only while vod is true and both the profile and
     * username are set.
     */
    fun startWatchTracking(profileId: Long, username: String) {
        this.profileId = profileId
        this.username = username
        this.watchHistoryStore = MovieDetailsCache.getInstance(context)
        startProgressUpdates()
    }

    /**
     * Returns null until startWatchTracking has set the store.
     */
    fun getWatchHistory(profileId: Long, username: String): WatchHistory? {
        return watchHistoryStore?.getWatchHistory(profileId, username)
    }

    fun setProgressListener(listener: (Long, Long) -> Unit) {
        progressListener = listener
    }

    private fun startProgressUpdates() {
        cancelProgressUpdates()
        // Reposts itself every 5000 ms whether or not it saved, until cancelProgressUpdates
        // removes it. It saves only when both position and duration are above zero.
        progressRunnable = object : Runnable {
            override fun run() {
                if (vod && profileId != null && username != null) {
                    val currentMs = currentPosition
                    val durationMs = getDuration()
                    if (durationMs > 0L && currentMs > 0L) {
                        watchHistoryStore?.saveWatchProgress(profileId!!, username!!, currentMs, durationMs)
                        progressListener?.invoke(currentMs, durationMs)
                    }
                }
                progressHandler.postDelayed(this, 5000L)
            }
        }
        progressHandler.post(progressRunnable!!)
    }

    private fun cancelProgressUpdates() {
        progressRunnable?.let {
            progressHandler.removeCallbacks(it)
            progressRunnable = null
        }
    }

    /**
     * Unlike the loop, this still saves a zero position when the duration is known.
     */
    private fun reportWatchProgress() {
        if (!vod) return
        if (profileId == null || username == null) return
        val currentMs = currentPosition
        val durationMs = getDuration()
        if (durationMs > 0L) {
            watchHistoryStore?.saveWatchProgress(profileId!!, username!!, currentMs, durationMs)
        }
    }

    fun getStreamUrl(): String? {
        return streamUrl
    }

    fun getResolutionText(): String {
        return if (videoWidth > 0 && videoHeight > 0) {
            "${videoWidth}x$videoHeight"
        } else {
            "Carregando..."
        }
    }

    fun setOnPlaybackStarted(listener: () -> Unit) {
        onPlaybackStarted = listener
    }

    fun setOnError(listener: (String) -> Unit) {
        onError = listener
    }

    fun setOnBufferingChanged(listener: (Boolean) -> Unit) {
        onBufferingChanged = listener
    }

    fun setOnPlaybackEnded(listener: (() -> Unit)?) {
        onPlaybackEnded = listener
    }

    fun setOnVideoSizeChanged(listener: (Int, Int) -> Unit) {
        onVideoSizeChanged = listener
    }

    fun setStreamFormat(format: String) {
        this.streamFormat = format
    }

    private external fun nativeIsVodUrl(url: String): Boolean
    private external fun nativeSelectStreamUrl(url: String, retryCount: Int, useHls: Boolean): String

    /**
     * Native code picks the URL from the original, the retry count and useHls, and the format
     * follows the result. For example, a resolved path ending in .M3U8 gives m3u8 even before the
     * HLS switch.
     */
    private fun resolveStreamUrl(url: String): String {
        val resolved = nativeSelectStreamUrl(url.trim(), retryCount, useHls)
        streamFormat = if (useHls || resolved.endsWith(".m3u8", ignoreCase = true)) "m3u8" else "ts"
        return resolved
    }

    private fun cacheServerEntry(url: String, format: String) {
        val key = extractServerKey(url)
        serverCache[key] = format
    }

    fun clearServerCache() {
        try {
            serverCache.clear()
        } catch (e: Exception) {
        }
    }

    /**
     * Android Uri reports port -1 when none is written. A URL without a port therefore maps to a
     * key ending in :-1, separate from the same host with its port written out.
     */
    private fun extractServerKey(url: String): String {
        return try {
            val uri = Uri.parse(url)
            "${uri.scheme}://${uri.host}:${uri.port}"
        } catch (e: Exception) {
            url.substringBefore("/")
        }
    }

    /**
     * Returns from the first video group: its selected track, or its first track if none is
     * selected.
     */
    private fun findVideoFormat(): Format? {
        val tracks = player?.currentTracks ?: return null
        for (group in tracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) return group.getTrackFormat(i)
            }
            if (group.length > 0) return group.getTrackFormat(0)
        }
        return null
    }

    /**
     * Only a selected track counts; returns null while no video track is selected.
     */
    private fun findSelectedVideoTrack(): SelectedVideoTrackInfo? {
        val tracks = player?.currentTracks ?: return null
        for (group in tracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) {
                    return SelectedVideoTrackInfo(group.getTrackSupport(i), group.getTrackFormat(i))
                }
            }
        }
        return null
    }

    private fun findVideoMimeType(): String? {
        val tracks = player?.currentTracks ?: return null
        for (group in tracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) return group.getTrackFormat(i).sampleMimeType
            }
        }
        return null
    }

    /**
     * Reports how many servers are cached and how many last worked with each format.
     */
    fun getCacheStats(): String {
        return "Cache: ${serverCache.size} servidores | HLS: ${serverCache.values.count { it == "m3u8" }} | TS: ${serverCache.values.count { it == "ts" }}"
    }

    /**
     * Also re-enables the track type, so choosing a subtitle after disableSubtitles shows it
     * again. applyTrackOverride leaves a disabled type off.
     */
    fun applyTrackSelection(trackGroup: Tracks.Group, trackIndex: Int) {
        try {
            val params = player?.trackSelectionParameters?.buildUpon()
                ?.setOverrideForType(TrackSelectionOverride(trackGroup.mediaTrackGroup, trackIndex))
                ?.setTrackTypeDisabled(trackGroup.type, false)
                ?.build()
            params?.let { player?.trackSelectionParameters = it }
        } catch (_: Exception) {
        }
    }

    fun applyTrackOverride(trackGroup: Tracks.Group, trackIndex: Int) {
        try {
            val params = player?.trackSelectionParameters?.buildUpon()
                ?.setOverrideForType(TrackSelectionOverride(trackGroup.mediaTrackGroup, trackIndex))
                ?.build()
            params?.let { player?.trackSelectionParameters = it }
        } catch (_: Exception) {
        }
    }

    /**
     * Disables all text tracks but keeps overrides, so a later applyTrackSelection restores the
     * chosen one.
     */
    fun disableSubtitles() {
        try {
            val params = player?.trackSelectionParameters?.buildUpon()
                ?.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                ?.build()
            params?.let { player?.trackSelectionParameters = it }
        } catch (_: Exception) {
        }
    }

    /**
     * Maps 0 to fill, 1 to fit, 2 to fixed width and 3 to fixed height; any other value falls back
     * to fit.
     */
    fun setAspectRatioMode(mode: Int) {
        playerView?.setResizeMode(
            when (mode) {
                0 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                1 -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                2 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                3 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        )
    }

    /**
     * Clamped at 0: from 3000 ms, seekBackward(10) goes to 0 rather than -7000.
     */
    fun seekBackward(seconds: Long = 10L) {
        val newPos = currentPosition - (seconds * 1000)
        seekTo(if (newPos < 0) 0L else newPos)
    }

    /**
     * Clamped to the reported duration: at 55000 of 60000, seekForward(10) goes to 60000.
     */
    fun seekForward(seconds: Long = 10L) {
        val pos = currentPosition
        val dur = getDuration()
        val newPos = pos + (seconds * 1000)
        seekTo(if (newPos > dur) dur else newPos)
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    /**
     * Progress is saved at each pause, not only on the 5 s loop.
     */
    fun pausePlayback() {
        player?.playWhenReady = false
        reportWatchProgress()
    }

    fun hideController() {
        playerView?.setUseController(false)
        playerView?.hideController()
    }

    fun hideControls() {
        playerView?.setUseController(false)
        playerView?.hideController()
    }
}
