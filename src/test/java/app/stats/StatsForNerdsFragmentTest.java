/*
 * Shows StatsForNerdsFragment as a dialog over a Robolectric FragmentActivity and pushes stats
 * through the LiveSessionViewModel taken from that activity's ViewModelProvider. Stats arrive
 * either as RTCPlayerStats through onPlayerStatsUpdated or as HMSStudentStats under a stream mode
 * chosen with setStreamMode. The tests then read row labels, values with units, and visibility.
 * The tests rely on the fragment observing that same activity-scoped view model. idle() runs
 * pending main-looper work after showing the fragment and after each update, before the views are
 * read.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import co.classplus.app.R;
import co.classplus.app.data.model.hms.HMSStudentStats;
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCBandwidth;
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCFrameInfo;
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCPlayerStats;
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCVideoInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import y8.LiveSessionViewModel;

@RunWith(RobolectricTestRunner.class)
public class StatsForNerdsFragmentTest {

    private FragmentActivity activity;
    private LiveSessionViewModel viewModel;
    private StatsForNerdsFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Scoped to the activity, so this instance outlives the fragment shown and dismissed in
        // closingPostsTheCloseEvent.
        viewModel = new ViewModelProvider(activity).get(LiveSessionViewModel.class);
    }

    private void open() {
        fragment = StatsForNerdsFragment.Companion.newInstance();
        // show() commits the transaction asynchronously, and idle() lets it run so requireView()
        // has a view.
        fragment.show(activity.getSupportFragmentManager(), "stats");
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * btnClose is read through this too, so any id passed here must be a TextView or a subclass of
     * it.
     */
    private TextView text(int id) {
        return fragment.requireView().findViewById(id);
    }

    private boolean shown(int id) {
        return text(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void hlsPlayerStatsShowTheirRowsAndHideEmptyOnes() {
        open();
        // The video info (1280, 720, 30, 2500f) is expected as "1280 px", "720 px", "30 fps" and
        // "2500 Kbps". The first frame value, 3, shows under "Frame drops".
        viewModel.onPlayerStatsUpdated(new RTCPlayerStats(new RTCBandwidth(10_000, 2_000),
                new RTCVideoInfo(1280, 720, 30, 2500f), new RTCFrameInfo(3, 300), "good", 12L));
        idle();
        assertEquals("1280 px", text(R.id.tvWidthValue).getText().toString());
        assertEquals("720 px", text(R.id.tvHeightValue).getText().toString());
        assertEquals("30 fps", text(R.id.tvFPSValue).getText().toString());
        assertEquals("Frame drops", text(R.id.tvDownLink).getText().toString());
        assertEquals("3", text(R.id.tvDownLinkValue).getText().toString());
        assertEquals("Bitrate", text(R.id.tvBitrateA).getText().toString());
        assertEquals("2500 Kbps", text(R.id.tvBitrateAValue).getText().toString());
        assertTrue(shown(R.id.tvWidth) && shown(R.id.tvBitrateAValue));
        assertFalse(shown(R.id.tvJitterV) || shown(R.id.tvPacketsLostA) || shown(R.id.tvBitrateV));

        // With all zeros, the size, fps and bitrate rows are hidden, but the frame-drops row still
        // shows "0".
        viewModel.onPlayerStatsUpdated(new RTCPlayerStats(new RTCBandwidth(0, 0),
                new RTCVideoInfo(0, 0, 0, 0f), new RTCFrameInfo(0, 0), "poor", 0L));
        idle();
        assertFalse(shown(R.id.tvWidth) || shown(R.id.tvHeightValue) || shown(R.id.tvFPSValue));
        assertFalse(shown(R.id.tvBitrateA) || shown(R.id.tvBitrateAValue));
        assertEquals("0", text(R.id.tvDownLinkValue).getText().toString());
    }

    @Test
    public void webRtcModeShowsPacketsLostAndBitratesPerTrack() {
        viewModel.setStreamMode(true, false, false);
        open();
        // "800" and "48" are expected as video and audio bitrates in Kb/s, a different unit text
        // from the player-stats path's Kbps. "7" is expected under "Packets lost".
        viewModel.hmsStudentStats().setValue(new HMSStudentStats("640", "360", "24", null, null,
                "800", "48", "7", "2", "1", "5", "3"));
        idle();
        assertEquals("800 Kb/s", text(R.id.tvBitrateVValue).getText().toString());
        assertEquals("48 Kb/s", text(R.id.tvBitrateAValue).getText().toString());
        assertEquals("Packets lost", text(R.id.tvDownLink).getText().toString());
        assertEquals("7", text(R.id.tvDownLinkValue).getText().toString());
        // Jitter and per-track packet-loss values are supplied, yet these rows stay hidden in this
        // mode.
        assertFalse(shown(R.id.tvJitterV) || shown(R.id.tvPacketsLostV) || shown(R.id.tvPacketsLostAValue));
    }

    @Test
    public void hlsStreamHidesZeroJitterAndPacketLoss() {
        viewModel.setStreamMode(false, true, true);
        open();
        // The two "0" values land in the video packet-loss and jitter rows, which are hidden. "4"
        // and "9" show as the audio values, and the null audio bitrate hides its row.
        viewModel.hmsStudentStats().setValue(new HMSStudentStats("640", "360", "24", null, null,
                "800", null, null, "0", "4", "0", "9"));
        idle();
        assertFalse(shown(R.id.tvPacketsLostV) || shown(R.id.tvPacketsLostVValue));
        assertFalse(shown(R.id.tvJitterV) || shown(R.id.tvJitterVValue) || shown(R.id.tvBitrateA));
        assertEquals("4", text(R.id.tvPacketsLostAValue).getText().toString());
        assertEquals("9", text(R.id.tvJitterAValue).getText().toString());
        assertTrue(shown(R.id.tvJitterA) && shown(R.id.tvPacketsLostA) && shown(R.id.tvBitrateV));
    }

    @Test
    public void closingPostsTheCloseEvent() {
        open();
        assertEquals("Close", text(R.id.btnClose).getText().toString());
        // The click both sets closeEvent to true and removes the fragment tagged "stats".
        text(R.id.btnClose).performClick();
        idle();
        assertEquals(Boolean.TRUE, viewModel.closeEvent().getValue());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("stats"));

        // Resets the flag so the next check proves that cancel sets it again.
        viewModel.closeEvent().setValue(false);
        open();
        fragment.requireDialog().cancel();
        idle();
        assertEquals(Boolean.TRUE, viewModel.closeEvent().getValue());
    }
}
