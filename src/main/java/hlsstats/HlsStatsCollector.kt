/*
 * Turns ExoPlayer decoder counters, the current video format and the active network's link
 * bandwidth into one ExoPlayerStats per tick, handed to an HlsStatsListener. start sets the
 * baselines and posts the first tick, and each tick runs collect and then posts itself again while
 * a listener is set. stop, whether called directly or when playback ends, cancels the tick, shuts
 * down the probe thread and delivers the last reading once. The probe thread writes rttMs, and the
 * main thread reads it in the next collect.
 */
package hlsstats

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import playerstats.Bandwidth
import playerstats.ExoPlayerStats
import playerstats.StreamQuality
import playerstats.VideoFormat
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Reads the player on the main looper every [intervalMs] and reports what it computed. While the player is idle a
 * reading is skipped; when it has ended, or on [stop], the last reading goes to onSessionEnded. The round-trip time
 * is the time a TCP connect to the stream's host takes, measured off the looper for the next reading.
 */
class HlsStatsCollector(
    private val player: ExoPlayer,
    private val context: Context,
    private val intervalMs: Long = 1000L
) {

    /**
     * Ticks run on the main looper; rttMs is the only field the probe thread writes.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created on each start and null after stop; probeRtt's safe call then queues nothing.
     */
    private var probeExecutor: ExecutorService? = null
    private var listener: HlsStatsListener? = null
    private var lastStats: ExoPlayerStats? = null
    private var lastTickMs = 0L
    private var lastRendered = 0
    private var lastDropped = 0
    /**
     * Volatile because the probe thread writes it while collect reads it on the main thread.
     */
    @Volatile private var rttMs: Long? = null

    private val tick = object : Runnable {
        override fun run() {
            collect()
            // collect may have called stop, which sets listener to null. Checking here keeps an
            // ended session from posting again, since removeCallbacks cannot cancel the run
            // already in progress.
            if (listener != null) handler.postDelayed(this, intervalMs)
        }
    }

    fun start(listener: HlsStatsListener) {
        // Ends any earlier session first, so its listener gets its last reading before the new
        // listener is set.
        stop()
        this.listener = listener
        probeExecutor = Executors.newSingleThreadExecutor()
        lastTickMs = SystemClock.elapsedRealtime()
        player.videoDecoderCounters.let {
            lastRendered = it?.renderedOutputBufferCount ?: 0
            lastDropped = it?.droppedBufferCount ?: 0
        }
        probeRtt()
        handler.postDelayed(tick, intervalMs)
    }

    fun stop() {
        // When not started or already stopped there is nothing to do, so onSessionEnded fires at
        // most once per start.
        val ended = listener ?: return
        listener = null
        handler.removeCallbacks(tick)
        probeExecutor?.shutdownNow()
        probeExecutor = null
        lastStats?.let { ended.onSessionEnded(it) }
        lastStats = null
    }

    private fun collect() {
        val state = player.playbackState
        if (state == Player.STATE_ENDED) {
            stop()
            return
        }
        // Idle readings leave the baselines unmoved, so the next fps spans the idle time too: 30
        // frames after 1000 ms idle plus 1000 ms gives 15 fps.
        if (state == Player.STATE_IDLE) return

        val now = SystemClock.elapsedRealtime()
        val counters = player.videoDecoderCounters
        val rendered = counters?.renderedOutputBufferCount ?: 0
        val dropped = counters?.droppedBufferCount ?: 0
        // received and dropped are totals since the counters began; only fps and dropRatio use
        // per-interval deltas.
        val received = rendered + dropped + (counters?.skippedOutputBufferCount ?: 0)
        val elapsedMs = now - lastTickMs
        val renderedDelta = rendered - lastRendered
        val droppedDelta = dropped - lastDropped
        // For example, 27 frames over 1000 ms gives 27 fps; an interval of zero gives 0 instead of
        // dividing by zero.
        val fps = if (elapsedMs > 0) renderedDelta * 1000f / elapsedMs else 0f
        lastTickMs = now
        lastRendered = rendered
        lastDropped = dropped

        val videoFormat = player.videoFormat?.let {
            // Unset fields (media3's Format.NO_VALUE, -1) become 0; the bitrate goes from bits to
            // Kbps, e.g. 2,500,000 becomes 2500.
            VideoFormat(it.width.coerceAtLeast(0), it.height.coerceAtLeast(0), it.bitrate.coerceAtLeast(0) / 1000f)
        }
        val bandwidth = linkBandwidth()
        // The share of this interval's frames that were dropped: 3 dropped and 27 rendered give
        // 0.1.
        val dropRatio = if (renderedDelta + droppedDelta > 0) droppedDelta.toFloat() / (renderedDelta + droppedDelta) else 0f
        val stats = ExoPlayerStats(
            videoFormat, fps, dropped, received, bandwidth, rttMs,
            quality(state, dropRatio, bandwidth.download, videoFormat?.bitrate ?: 0f)
        )
        lastStats = stats
        // Queues a fresh probe; its result reaches the next reading, not this one.
        probeRtt()
        listener?.onStatsUpdate(stats)
    }

    private fun quality(state: Int, dropRatio: Float, downloadKbps: Int, bitrateKbps: Float): StreamQuality {
        // A download of 0 (no network info) or a bitrate of 0 skips the link checks, leaving only
        // buffering and drops.
        val linkKnown = downloadKbps > 0 && bitrateKbps > 0
        return when {
            state == Player.STATE_BUFFERING || dropRatio > 0.1f || (linkKnown && downloadKbps < bitrateKbps) ->
                StreamQuality.POOR
            // With bitrate 2500 and download 3000, the download is not below 2500 but is below
            // 3750, so FAIR. A dropRatio of exactly 0.1 is also FAIR, because the POOR test is
            // strict.
            dropRatio > 0.02f || (linkKnown && downloadKbps < bitrateKbps * 1.5f) -> StreamQuality.FAIR
            else -> StreamQuality.GOOD
        }
    }

    private fun linkBandwidth(): Bandwidth {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
            ?: return Bandwidth(0, 0)
        return Bandwidth(capabilities.linkDownstreamBandwidthKbps, capabilities.linkUpstreamBandwidthKbps)
    }

    private fun probeRtt() {
        val uri = player.currentMediaItem?.localConfiguration?.uri ?: return
        val host = uri.host ?: return
        // An explicit port wins; otherwise 80 is used for http and 443 for any other scheme.
        val port = if (uri.port > 0) uri.port else if (uri.scheme == "http") 80 else 443
        probeExecutor?.execute {
            try {
                Socket().use { socket ->
                    val begin = System.nanoTime()
                    // The connect times out after one interval; raising it to at least 1 avoids 0,
                    // which Socket.connect treats as no timeout.
                    socket.connect(InetSocketAddress(host, port), intervalMs.toInt().coerceAtLeast(1))
                    rttMs = (System.nanoTime() - begin) / 1_000_000
                }
            } catch (e: Exception) {
                // Any failure, a timeout included, clears rtt, so readings report null instead of
                // an old value.
                rttMs = null
            }
        }
    }
}
