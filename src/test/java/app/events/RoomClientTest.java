/*
 * Drives the meeting SDK end to end against a Node signaling server run as a child process. RtcKit
 * creates meetings and Meeting joins the room, while extra peers such as bob and carl speak the
 * socket.io protocol directly through Peer. Recorder and StreamRecorder turn the callbacks they
 * override into strings in events. Tests wait for those strings with waitFor, which also drains
 * the Robolectric main looper so posted callbacks run. setUp must point SdkContext at the server
 * and set a token before join creates a meeting.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.crypto.CryptorStatus;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import listener.MeetingListener;
import listener.ParticipantListener;
import listener.RemoteHandler;
import listener.RequestResponseHandler;
import listener.MessageResponseHandler;
import media.CameraFacing;
import live.videosdk.rtc.android.lib.LeaveReason;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import pubsub.PublishOptions;
import rtc.meeting.LocalTrack;
import rtc.meeting.Meeting;
import rtc.meeting.Participant;
import rtc.meeting.ParticipantStream;
import rtc.meeting.RtcKit;
import rtc.meeting.SdkContext;

/** Runs the room engine through RtcKit and Meeting against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class RoomClientTest {

    /**
     * One server serves the whole class: it is started before all tests and destroyed after them.
     * url is its base address and is set only by the first start.
     */
    static Process server;
    static String url;
    /**
     * JUnit creates a new instance for each test, so each test gets its own random room and peers
     * from other tests never share it.
     */
    final String roomId = UUID.randomUUID().toString();
    /**
     * Callbacks may append from socket.io threads while the test thread reads, hence a
     * copy-on-write list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    /** A second peer that speaks the protocol over a plain socket.io client. */
    static class Peer {
        final Socket socket;
        final List<JSONObject> got = new CopyOnWriteArrayList<>();

        /**
         * The socket.io path selects the room and the query parameters name the peer. Only the
         * websocket transport is allowed.
         */
        Peer(String room, String id) throws Exception {
            IO.Options options = new IO.Options();
            options.transports = new String[]{"websocket"};
            options.path = "/" + room + "/socket.io";
            socket = IO.socket(url + "/?peerId=" + id + "&displayName=" + id, options);
            // Notifications already carry their method. The direct server requests below are
            // wrapped into the same method-and-data shape, so await can search both kinds alike.
            socket.on("notification", args -> got.add((JSONObject) args[0]));
            for (String event : new String[]{"newConsumer", "enableMic", "enableWebcam", "close"}) {
                socket.on(event, args -> {
                    try {
                        got.add(new JSONObject().put("method", event).put("data", args[0]));
                    } catch (Exception ignored) {
                    }
                    // When the server asks for an acknowledgement, an empty one is sent back.
                    if (args.length > 1 && args[1] instanceof Ack) ((Ack) args[1]).call();
                });
            }
            socket.connect();
        }

        /**
         * Sends a request with an ack and waits for the ack's data. It asserts that the status is
         * "ok", with the whole answer as the failure message, and returns that data.
         */
        JSONObject request(String method, JSONObject data) throws Exception {
            JSONObject[] answer = new JSONObject[1];
            socket.emit("request", new JSONObject().put("method", method).put("data", data),
                    (Ack) args -> answer[0] = ((JSONObject) args[0]).optJSONObject("data"));
            waitFor(() -> answer[0] != null);
            assertEquals(answer[0].toString(), "ok", answer[0].optString("status"));
            return answer[0];
        }

        /**
         * If several messages match, the last one in the list wins because the loop keeps
         * overwriting found. A match whose data is not an object leaves found null, so it never
         * ends the wait.
         */
        JSONObject await(String method) throws Exception {
            JSONObject[] found = new JSONObject[1];
            waitFor(() -> {
                for (JSONObject message : got) {
                    if (message.optString("method").equals(method)) found[0] = message.optJSONObject("data");
                }
                return found[0] != null;
            });
            return found[0];
        }
    }

    /**
     * Each callback becomes a short tag with its arguments. For example, bob leaving by hand is
     * recorded as peerLeft:bob:MANUAL_LEAVE_CALLED.
     */
    class Recorder extends MeetingListener {
        @Override public void onMeetingStarted() { events.add("started"); }
        @Override public void onPeerAdded(Participant p) { events.add("added:" + p.getParticipantId()); }
        @Override public void onPeerLeftWithReason(Participant p, LeaveReason r) { events.add("peerLeft:" + p.getParticipantId() + ":" + r); }
        @Override public void onLeftWithReason(LeaveReason r) { events.add("left:" + r); }
        @Override public void onMeetingStateChanged(ConnectionState s) { events.add("state:" + s); }
        @Override public void onError(JSONObject e) { events.add("error:" + e.optInt("code")); }
        @Override public void onModeChanged(JSONObject d) { events.add("mode:" + d.optString("peerId") + ":" + d.optString("mode")); }
        @Override public void onRequestReceived(String id, RequestResponseHandler h) { events.add("micRequest:" + id); }
        @Override public void onResponseRequested(String id, MessageResponseHandler h) { events.add("webcamRequest:" + id); }
        @Override public void onSharingPeerChanged(String id) { events.add("sharing:" + id); }
    }

    /**
     * Each tag is who, then +, - or ~, then the stream type. For example, local+video is recorded
     * when the local camera stream is added.
     */
    class StreamRecorder extends ParticipantListener {
        final String who;
        StreamRecorder(String who) { this.who = who; }
        @Override public void onStreamAdded(ParticipantStream s) { events.add(who + "+" + s.getStreamType()); }
        @Override public void onStreamRemoved(ParticipantStream s) { events.add(who + "-" + s.getStreamType()); }
        @Override public void onStreamStateChanged(CryptorStatus c, ParticipantStream s) { events.add(who + "~" + s.getStreamType()); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port "0" lets the server pick a free port, which startServer reads back from its output.
        server = startServer(new String[1], "0");
    }

    static Process startServer(String[] base, String port) throws Exception {
        File script = new File("stubs/server/server.js");
        if (!script.exists()) script = new File("../stubs/server/server.js");
        ProcessBuilder builder = new ProcessBuilder("node", script.getAbsolutePath()).redirectErrorStream(true);
        builder.environment().put("SIGNALING_PORT", port);
        Process process = builder.start();
        // readLine blocks until the server prints its first line; if output ends before that, line
        // is null and substring throws.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        base[0] = "http://127.0.0.1:" + line.substring("listening ".length()).trim();
        if (url == null) url = base[0];
        return process;
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Runs up to 400 rounds of draining the main looper and sleeping 15 ms, about 6 seconds plus
     * looper work, then asserts the condition one last time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Allows a fixed 15 rounds of about 20 ms each. This suits checks that something did not
     * happen, where there is no event to wait for.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void waitForEvent(String event) throws InterruptedException {
        waitFor(() -> events.contains(event));
    }

    @Before
    public void setUp() {
        // Resets the SDK's static context before each test. It clears mainHandler, points
        // signaling at the shared server, restores the token (one test clears it) and grants the
        // record-audio and camera permissions.
        SdkContext.mainHandler = null;
        SdkContext.signalingUrl = url;
        RtcKit.setToken("token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    Meeting join(String mode, boolean mic, boolean webcam) throws Exception {
        return join(mode, mic, webcam, null);
    }

    /**
     * The local peer joins as sdk1 with the name Ann. Listeners are attached before
     * joinWithOptions so the started event is not missed, and the method returns only once started
     * is recorded.
     */
    Meeting join(String mode, boolean mic, boolean webcam, Map<String, LocalTrack> tracks) throws Exception {
        Meeting meeting = RtcKit.createMeetingWithTcpFallback(RuntimeEnvironment.getApplication(), roomId, "Ann",
                mic, webcam, "sdk1", mode, false, tracks, new JSONObject(), "unused");
        meeting.addListener(new Recorder());
        meeting.getLocalPeer().addListener(new StreamRecorder("local"));
        meeting.joinWithOptions(null);
        waitForEvent("started");
        return meeting;
    }

    @Test
    public void createMeetingChecksItsArguments() {
        Meeting meeting = RtcKit.createMeeting(RuntimeEnvironment.getApplication(), roomId, null, true, false, "",
                "tcp_only", null, false, null, null, "unused");
        assertEquals("TCP_ONLY", SdkContext.meeting.peerConfig.getTransportPolicy());
        assertEquals(8, meeting.getLocalPeer().getParticipantId().length());
        assertEquals(6, meeting.getLocalPeer().getDisplayName().length());
        assertEquals(SdkContext.mediaSession.getConfig().getValue().getId(), meeting.getLocalPeer().getParticipantId());
        RtcKit.createMeeting(RuntimeEnvironment.getApplication(), roomId, "A", true, false, "p", "quic", null, false, null, null, "");
        assertEquals("UDP_OVER_TCP", SdkContext.meeting.peerConfig.getTransportPolicy());
        // A null room id throws NullPointerException and an unknown mode such as LISTEN throws
        // Error. Once the token is cleared, creation throws NullPointerException again.
        assertThrows(NullPointerException.class, () -> RtcKit.createMeetingWithTcpFallback(null, null, "A", false, false, "p", null, false, null, null, ""));
        assertThrows(Error.class, () -> RtcKit.createMeetingWithTcpFallback(null, roomId, "A", false, false, "p", "LISTEN", false, null, null, ""));
        RtcKit.setToken(null);
        assertThrows(NullPointerException.class, () -> RtcKit.createMeetingWithTcpFallback(null, roomId, "A", false, false, "p", null, false, null, null, ""));
    }

    /**
     * The thrown class must match exactly; a subclass fails. Catching Throwable lets the helper
     * check Error types too.
     */
    static void assertThrows(Class<? extends Throwable> type, Runnable call) {
        try {
            call.run();
        } catch (Throwable e) {
            assertEquals(type, e.getClass());
            return;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void joinLeaveAndEndSessionWithTwoPeers() throws Exception {
        // bob joins first in SIGNALLING_ONLY mode. The meeting must then report him as added, and
        // bob must be told about the new peer sdk1.
        Peer bob = new Peer(roomId, "bob");
        bob.request("join", new JSONObject().put("displayName", "Bob").put("mode", "SIGNALLING_ONLY"));
        Meeting meeting = join("SIGNALLING_ONLY", false, false);
        waitForEvent("added:bob");
        assertTrue(events.contains("state:CONNECTED"));
        assertEquals("sdk1", bob.await("newPeer").getString("id"));

        Peer carl = new Peer(roomId, "carl");
        carl.request("join", new JSONObject().put("displayName", "Carl"));
        waitForEvent("added:carl");
        assertEquals(2, meeting.getPeersSnapshot().size());
        // carl's leave request reaches the meeting as a manual leave and removes him, leaving only
        // bob in the peers snapshot.
        carl.request("leave", new JSONObject());
        waitForEvent("peerLeft:carl:MANUAL_LEAVE_CALLED");
        assertEquals(Collections.singleton("bob"), meeting.getPeersSnapshot().keySet());

        meeting.changeName("Zed");
        assertEquals("Zed", bob.await("peerDisplayNameChanged").getString("displayName"));

        meeting.leave();
        waitForEvent("left:MANUAL_LEAVE_CALLED");
        assertEquals("MANUAL_LEAVE_CALLED", bob.await("peerClosed").getString("reason"));
        // Once the socket is disconnected, changeName is refused with an error on the media
        // session. The transport listeners, called directly, return an empty string from onProduce
        // and must not throw from onConnect.
        waitFor(() -> !SdkContext.meeting.transport.socket.connected());
        meeting.changeName("Late");
        assertEquals("changeName refused: the room is closed", SdkContext.mediaSession.lastError.getValue());
        assertEquals("", new SendTransportListener(SdkContext.meeting).onProduce(null, "audio", "{}", "{}"));
        new RecvTransportListener(SdkContext.meeting).onConnect(null, "{}");

        // A second meeting in the same room calls endSession: the local side leaves with
        // SESSION_ENDED and bob receives a close request.
        events.clear();
        join("SIGNALLING_ONLY", false, false).endSession();
        waitForEvent("left:SESSION_ENDED");
        assertNotNull(bob.await("close"));
    }

    @Test
    public void modeChangeReachesEveryPeer() throws Exception {
        Peer bob = new Peer(roomId, "bob");
        bob.request("join", new JSONObject().put("displayName", "Bob").put("mode", "SIGNALLING_ONLY"));
        Meeting meeting = join("SEND_AND_RECV", false, false);
        // The local mode change comes back through the listener and reaches bob. bob's own change
        // then updates his entry in the peers snapshot.
        meeting.changeMode("RECV_ONLY");
        waitForEvent("mode:sdk1:RECV_ONLY");
        assertEquals("RECV_ONLY", meeting.getLocalPeer().getMode());
        assertEquals("RECV_ONLY", bob.await("peerModeChanged").getString("mode"));
        bob.request("changeMode", new JSONObject().put("mode", "SEND_AND_RECV"));
        waitForEvent("mode:bob:SEND_AND_RECV");
        assertEquals("SEND_AND_RECV", meeting.getPeersSnapshot().get("bob").getMode());
    }

    @Test
    public void pubSubDeliversPersistedAndNewMessages() throws Exception {
        Peer bob = new Peer(roomId, "bob");
        bob.request("join", new JSONObject().put("displayName", "Bob"));
        // A message published with persist set is expected to reach a later subscriber once,
        // through onOldMessagesReceived.
        bob.request("pubsubPublish", new JSONObject().put("topic", "CHAT").put("message", "old").put("persist", true));
        Meeting meeting = join("SIGNALLING_ONLY", false, false);
        List<PubSubMessage> old = new ArrayList<>();
        List<PubSubMessage> received = new CopyOnWriteArrayList<>();
        RemoteHandler handler = new RemoteHandler() {
            @Override public void onOldMessagesReceived(List<PubSubMessage> messages) { old.addAll(messages); }
            @Override public void onMessage(PubSubMessage message) { received.add(message); }
        };
        meeting.topicSubscriptions.subscribe("CHAT", handler);
        waitFor(() -> old.size() == 1);
        assertEquals("bob", old.get(0).getSenderId());

        bob.request("pubsubSubscribe", new JSONObject().put("topic", "CHAT"));
        // bob subscribes first; then a message limited by setSendOnly to bob must arrive at him.
        meeting.topicSubscriptions.publishMessage("CHAT", "to bob", new PublishOptions().setSendOnly(Collections.singletonList("bob")));
        assertEquals("to bob", bob.await("pubsubMessage").getString("message"));
        bob.request("pubsubPublish", new JSONObject().put("topic", "CHAT").put("message", "hi"));
        waitFor(() -> received.size() == 1);
        PubSubMessage message = received.get(0);
        assertEquals("hi", message.getMessage());
        assertEquals("Bob", message.getSenderName());
        assertEquals("CHAT", message.getTopic());
        assertTrue(message.getTimestamp() > 0);

        // After unsubscribing, a new publish must not arrive. settle waits a fixed time, and the
        // count must still be 1.
        meeting.topicSubscriptions.unsubscribe("CHAT", handler);
        bob.request("pubsubPublish", new JSONObject().put("topic", "CHAT").put("message", "gone"));
        settle();
        assertEquals(1, received.size());
    }

    @Test
    public void remoteMicAndWebcamRequestsReachTheListener() throws Exception {
        Peer bob = new Peer(roomId, "bob");
        bob.request("join", new JSONObject().put("displayName", "Bob"));
        join("SIGNALLING_ONLY", false, false);
        // bob asks the server to enable sdk1's mic and webcam. The meeting reports these as a mic
        // request and a webcam request from bob.
        bob.request("enableMic", new JSONObject().put("peerId", "sdk1"));
        bob.request("enableWebcam", new JSONObject().put("peerId", "sdk1"));
        waitForEvent("micRequest:bob");
        waitForEvent("webcamRequest:bob");
    }

    /**
     * Registers a shadow camera with the given lens facing, then resets RtcKit's context and
     * selected camera so the next camera pick sees the new list.
     */
    static void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                .addCamera(id, characteristics);
        RtcKit.appContext = RuntimeEnvironment.getApplication();
        RtcKit.selectedCamera = null;
    }

    static int count(Peer peer, String method) {
        int n = 0;
        for (JSONObject message : peer.got) if (message.optString("method").equals(method)) n++;
        return n;
    }

    @Test
    public void mediaIsProducedConsumedSwitchedAndMeasured() throws Exception {
        addCamera("0", CameraMetadata.LENS_FACING_FRONT);
        addCamera("1", CameraMetadata.LENS_FACING_BACK);
        Peer bob = new Peer(roomId, "bob");
        bob.request("join", new JSONObject().put("displayName", "Bob"));
        JSONObject transport = bob.request("createWebRtcTransport", new JSONObject().put("producing", true));
        Map<String, LocalTrack> tracks = new HashMap<>();
        tracks.put("share", RtcKit.createCameraVideoTrack(null, "front", null, false, RuntimeEnvironment.getApplication(), null));
        Meeting meeting = join("SEND_AND_RECV", true, true, tracks);
        waitForEvent("local+audio");
        waitForEvent("local+video");
        // bob receives two newConsumer offers, one for audio and one for video. In each audio
        // offer, the first codec's parameters must include ptime.
        waitFor(() -> count(bob, "newConsumer") == 2);
        for (JSONObject offer : bob.got) {
            JSONObject data = offer.optJSONObject("data");
            if (data != null && "audio".equals(data.optString("kind"))) {
                assertTrue(data.getJSONObject("rtpParameters").getJSONArray("codecs").getJSONObject(0)
                        .getJSONObject("parameters").has("ptime"));
            }
        }

        // When bob produces video, the meeting adds his video stream and sets that stream id's
        // quality to high.
        Participant remote = meeting.getPeersSnapshot().get("bob");
        remote.addListener(new StreamRecorder("bob"));
        JSONObject produced = bob.request("produce", new JSONObject().put("transportId", transport.getString("id"))
                .put("kind", "video").put("rtpParameters", new JSONObject()).put("appData", new JSONObject()));
        waitForEvent("bob+video");
        String streamId = (String) remote.getStreams().keySet().iterator().next();
        waitFor(() -> "high".equals(SdkContext.meeting.videoQualities.get(streamId)));

        assertEquals("audio", meeting.getLocalPeer().getAudioStats().getString("kind"));
        assertEquals(1, remote.getVideoStats().length());
        JSONObject stats = bob.request("getPeerStats", new JSONObject().put("peerId", "sdk1")).getJSONObject("stats");
        assertTrue(stats.has("mic") && stats.has("webcam"));

        // Of these two stream events, only the one for video must reach the listener, so exactly
        // one local~ tag is recorded.
        meeting.getLocalPeer().dispatchStreamEvent(CryptorStatus.EncryptionSuccess, "screen");
        meeting.getLocalPeer().dispatchStreamEvent(CryptorStatus.EncryptionSuccess, "video");
        waitForEvent("local~video");
        assertEquals(1, events.stream().filter(e -> e.startsWith("local~")).count());

        // With a front and a back camera registered, changeWebcam moves to the back camera, device
        // "1".
        meeting.changeWebcam();
        waitFor(() -> RtcKit.getSelectedCamera().getFacing() == CameraFacing.back);
        assertEquals("1", RtcKit.getSelectedCamera().getDeviceId());

        // Turning share on names sdk1 as the sharing peer and gives bob a third consumer. Turning
        // it off passes a null id, recorded as sharing:null by string concatenation.
        meeting.toggleShare();
        waitForEvent("sharing:sdk1");
        waitFor(() -> count(bob, "newConsumer") == 3);
        meeting.toggleShare();
        waitForEvent("sharing:null");

        // Pausing and resuming video each reach bob as consumer pause and resume notifications.
        RtcKit.pauseVideo();
        assertNotNull(bob.await("consumerPaused"));
        RtcKit.resumeVideo();
        assertNotNull(bob.await("consumerResumed"));

        // Muting removes the local audio stream, and closing bob's producer removes his video
        // stream. Switching to SIGNALLING_ONLY removes the local video and stops video producing.
        meeting.muteMic();
        waitForEvent("local-audio");
        bob.request("closeProducer", new JSONObject().put("producerId", produced.getString("id")));
        waitForEvent("bob-video");
        meeting.changeMode("SIGNALLING_ONLY");
        waitForEvent("local-video");
        assertFalse(SdkContext.meeting.isVideoProducing());
    }

    @Test
    public void failedWebcamSwitchReports3007() throws Exception {
        addCamera("0", CameraMetadata.LENS_FACING_FRONT);
        Meeting meeting = join("SEND_AND_RECV", false, true);
        waitForEvent("local+video");
        meeting.changeWebcam();
        waitForEvent("error:3007");
        assertEquals("0", RtcKit.getSelectedCamera().getDeviceId());
    }

    @Test
    public void lostConnectionReconnectsThenEndsTheMeeting() throws Exception {
        String port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = String.valueOf(socket.getLocalPort());
        }
        String[] own = new String[1];
        Process ownServer = startServer(own, port);
        SdkContext.signalingUrl = own[0];
        join("SIGNALLING_ONLY", false, false);
        // Short reconnection delays keep the test quick. Killing the server leads to RECONNECTING;
        // restarting it leads to CONNECTED and started again.
        SdkContext.meeting.transport.socket.io().reconnectionDelay(50).reconnectionDelayMax(50);
        ownServer.destroy();
        waitForEvent("state:RECONNECTING");
        events.clear();
        ownServer = startServer(own, port);
        waitForEvent("state:CONNECTED");
        waitForEvent("started");

        // With a single reconnection attempt allowed, killing the server again must end the
        // meeting with WEBSOCKET_CONNECTION_ATTEMPTS_EXHAUSTED. RECONNECTING must also be recorded
        // before FAILED.
        SdkContext.meeting.transport.socket.io().reconnectionAttempts(1);
        ownServer.destroy();
        waitForEvent("left:WEBSOCKET_CONNECTION_ATTEMPTS_EXHAUSTED");
        assertTrue(events.toString(), events.contains("state:RECONNECTING")
                && events.indexOf("state:RECONNECTING") < events.indexOf("state:FAILED"));
    }
}
