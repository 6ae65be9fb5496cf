/*
 * Drives HlsStatsCollector on Robolectric's main looper with a hand-made player whose state, media
 * item, video format and decoder counters the test sets directly. Each one-second tick lets the
 * collector poll once and hand an ExoPlayerStats to the listener, and the session's final stats go
 * to ended. Bandwidth comes from shadowed connectivity capabilities, and a MockWebServer's URL is
 * the media item, giving round-trip measurement a real host.
 */
package hlsstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import liveplayer.LiveExoPlayer;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import playerstats.ExoPlayerStats;
import playerstats.StreamQuality;

@RunWith(RobolectricTestRunner.class)
public class HlsStatsCollectorTest {

    /** The host's player: what a playing HLS stream reports. */
    public static class HostPlayer implements ExoPlayer {
        int state = Player.STATE_READY;
        public Format format;
        public final DecoderCounters counters = new DecoderCounters();
        MediaItem item;

        @Override public int getPlaybackState() { return state; }
        @Override public MediaItem getCurrentMediaItem() { return item; }
        @Override public Format getVideoFormat() { return format; }
        @Override public DecoderCounters getVideoDecoderCounters() { return counters; }
    }

    private final HostPlayer player = new HostPlayer();
    private final List<ExoPlayerStats> updates = new ArrayList<>();
    private final List<ExoPlayerStats> ended = new ArrayList<>();
    private final HlsStatsListener listener = new HlsStatsListener() {
        @Override public void onStatsUpdate(ExoPlayerStats stats) { updates.add(stats); }
        @Override public void onSessionEnded(ExoPlayerStats finalStats) { ended.add(finalStats); }
    };
    private final MockWebServer streamHost = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Link bandwidths are given in kbps, and the first stats report them unchanged as download
        // 10,000 and upload 2,000.
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(10_000);
        shadowOf(capabilities).setLinkUpstreamBandwidthKbps(2_000);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        streamHost.start();
        // The media item points at the mock server, so the collector has a reachable host to time
        // round trips against.
        player.item = MediaItem.fromUri(streamHost.url("/live/index.m3u8").toString());
        // The 2,500,000 bps average bitrate is expected back as 2500, which means the stats report
        // thousands.
        player.format = new Format.Builder().setWidth(1280).setHeight(720).setAverageBitrate(2_500_000).build();
    }

    @After
    public void tearDown() throws Exception {
        streamHost.shutdown();
    }

    /**
     * Advances the main looper clock by one second and runs what is due, which matches the 1000 ms
     * interval the tests pass, so each tick yields at most one poll.
     */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void reportsWhatThePlayerPlaysUntilStopped() throws Exception {
        LiveExoPlayer liveExo = new LiveExoPlayer();
        liveExo.setPlayer(player);
        assertTrue(liveExo.isPlayerInitialized());
        HlsStatsCollector collector = new HlsStatsCollector(liveExo.getPlayer(), context, 1000L);
        collector.start(listener);

        // 30 frames rendered in a one-second interval gives fps 30, no drops and 30 received,
        // which is rated GOOD.
        player.counters.renderedOutputBufferCount = 30;
        tick();
        assertEquals(1, updates.size());
        ExoPlayerStats first = updates.get(0);
        assertEquals(1280, first.getVideoFormat().getWidth());
        assertEquals(720, first.getVideoFormat().getHeight());
        assertEquals(2500f, first.getVideoFormat().getBitrate(), 0.01f);
        assertEquals(30f, first.getFps(), 0.01f);
        assertEquals(0, first.getDroppedFrames());
        assertEquals(30, first.getReceivedFrames());
        assertEquals(10_000, first.getBandwidth().getDownload());
        assertEquals(2_000, first.getBandwidth().getUpload());
        assertEquals(StreamQuality.GOOD, first.getQuality());

        // The counters are cumulative. (50 - 30) rendered in one second gives fps 20, received is
        // 50 rendered plus 10 dropped, which is 60, and the result is rated POOR.
        player.counters.renderedOutputBufferCount = 50;
        player.counters.droppedBufferCount = 10;
        tick();
        ExoPlayerStats second = updates.get(1);
        assertEquals(20f, second.getFps(), 0.01f);
        assertEquals(10, second.getDroppedFrames());
        assertEquals(60, second.getReceivedFrames());
        assertEquals(StreamQuality.POOR, second.getQuality());

        // The round-trip time is measured against the stream's host off the looper.
        for (int i = 0; i < 50 && updates.get(updates.size() - 1).getRtt() == null; i++) {
            Thread.sleep(100);
            tick();
        }
        Long rtt = updates.get(updates.size() - 1).getRtt();
        assertNotNull(rtt);
        assertTrue(rtt >= 0);

        // After stop, further ticks add no updates, and the session ends once with the same object
        // as the last update.
        collector.stop();
        int reported = updates.size();
        tick();
        tick();
        assertEquals(reported, updates.size());
        assertEquals(1, ended.size());
        assertSame(updates.get(reported - 1), ended.get(0));
    }

    @Test
    public void idlePlayerDefersAndEndedPlayerEndsTheSession() {
        // With no media item and an idle player, the collector reports nothing across two ticks.
        player.item = null;
        player.state = Player.STATE_IDLE;
        HlsStatsCollector collector = new HlsStatsCollector(player, context, 1000L);
        collector.start(listener);
        tick();
        tick();
        assertTrue(updates.isEmpty());

        // Once the player is buffering, the first report appears, rated POOR, with rtt null while
        // there is no media item.
        player.state = Player.STATE_BUFFERING;
        player.counters.renderedOutputBufferCount = 25;
        tick();
        assertEquals(1, updates.size());
        assertEquals(StreamQuality.POOR, updates.get(0).getQuality());
        assertNull(updates.get(0).getRtt());

        // Reaching STATE_ENDED ends the session with the last update and stops further reports, so
        // the update count stays at one.
        player.state = Player.STATE_ENDED;
        tick();
        tick();
        assertEquals(1, updates.size());
        assertEquals(1, ended.size());
        assertSame(updates.get(0), ended.get(0));
    }
}
