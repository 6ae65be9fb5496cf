/*
 * Feeds a MeetingEventRelay a mix of events for joined and never-joined peers and checks which
 * reach a MeetingListener. Creating the Meeting puts the relay among SdkContext's room listeners,
 * where the test finds it by type. Listener calls are delivered once the main looper is idled.
 */
package rtc.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.events.RoomListener;
import listener.MeetingListener;
import live.videosdk.rtc.android.lib.LeaveReason;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import session.MediaSession;

@RunWith(RobolectricTestRunner.class)
public class MeetingEventRelayTest {

    @Test
    public void unknownPeerIdsAreIgnoredAndAPeerLeavesOnce() throws Exception {
        // Static SDK state is reset first: no main handler and a new MediaSession.
        SdkContext.mainHandler = null;
        SdkContext.mediaSession = new MediaSession();
        Meeting meeting = new Meeting("m", new Participant("me", "Me", true, "SEND_AND_RECV", null));
        List<String> events = new ArrayList<>();
        meeting.addListener(new MeetingListener() {
            @Override public void onPeerAdded(Participant p) { events.add("added:" + p.getParticipantId()); }
            @Override public void onPeerLeftWithReason(Participant p, LeaveReason r) { events.add("left:" + p.getParticipantId()); }
            @Override public void onSharingPeerChanged(String id) { events.add("sharing:" + id); }
            @Override public void onModeChanged(JSONObject data) { events.add("mode:" + data.optString("peerId")); }
        });
        RoomListener relay = null;
        for (RoomListener listener : SdkContext.getRoomListeners()) {
            if (listener instanceof MeetingEventRelay) relay = listener;
        }

        // Leave, consumer close and producer close for ids that never joined produce no events,
        // and neither does closing a consumer p2 never had.
        relay.onParticipantLeft("ghost", null, LeaveReason.UNKNOWN);
        relay.onConsumerClosed("ghost", "c1");
        relay.onProducerClosed("no-such-stream");
        relay.onParticipantJoined("p2", new JSONObject().put("id", "p2").put("mode", "RECV_ONLY"), null);
        relay.onConsumerClosed("p2", "never-held");
        // A mode change is relayed even for a peer id that never joined, hence mode:ghost in the
        // expected list.
        relay.onPeerModeChanged(new JSONObject().put("peerId", "ghost").put("mode", "RECV_ONLY"));
        relay.onParticipantLeft("p2", null, LeaveReason.UNKNOWN);
        // The second leave for p2 finds no peer and adds nothing, so left:p2 appears once and the
        // peer list ends empty.
        relay.onParticipantLeft("p2", null, LeaveReason.UNKNOWN);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("added:p2", "mode:ghost", "left:p2"), events);
        assertEquals(0, meeting.getPeersSnapshot().size());
    }
}
