/*
 * Starts a node signaling script once for the class, reads the port it reports, and drives
 * SocketTransport connections against it, mostly wrapped in SocketRequester. The tests check
 * successful answers, error answers, a request while unconnected, a non-JSON ack, an event with an
 * ack, a stats reply routed through the listener's onEmit, and how exhausted reconnection is
 * reported. Every transport a test creates is kept in a list so the @After hook can call
 * roomListener.onLeaving on it. waitFor runs pending main-looper work while polling, so callbacks
 * posted to the main looper get a chance to run.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.socket.client.Ack;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.videosdk.rtc.android.lib.LeaveReason;

/** Runs SocketTransport and SocketRequester against the stand-in signaling server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class SocketTransportTest {

    private static Process server;
    private static String url;
    private final List<SocketTransport> transports = new ArrayList<>();

    /**
     * Keeps only the latest value of each callback. A later event overwrites an earlier one.
     */
    static class Recorder implements SocketTransport.SocketListener {
        boolean ready;
        String event;
        Ack eventAck;
        String closeMessage;
        JSONObject statsReply;

        public void onReady() { ready = true; }
        public void onError(String msg) {}
        public void onEvent(String event, Ack ack) { this.event = event; this.eventAck = ack; }
        /**
         * Answers synchronously with statsReply, which stays null unless a test sets it.
         */
        public void onEmit(String event, SocketTransport.EmitCallback callback) { callback.onResult(statsReply); }
        public void onClose(Ack ack, String message) { closeMessage = message; }
        public void onReconnectError() {}
        public void onMessage(String data) {}
        public void onDisconnected() {}
    }

    /**
     * port must have at least one slot. It is filled from a first output line such as "listening
     * 41234", giving 41234.
     */
    static Process startServer(int[] port) throws Exception {
        File script = new File("stubs/server/server.js");
        // Tries the path relative to the working directory, then one level up, so the script is
        // found from either the module or its parent.
        if (!script.exists()) script = new File("../stubs/server/server.js");
        // Merging stderr into stdout means an error printed by the script becomes the line read
        // below, and it appears in the assertion message.
        ProcessBuilder builder = new ProcessBuilder("node", script.getAbsolutePath()).redirectErrorStream(true);
        builder.environment().put("SIGNALING_PORT", "0");
        Process process = builder.start();
        // Blocks until the script prints its first line. If the stream ends first, the result is
        // null and the assertion fails.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue("server said: " + line, line != null && line.startsWith("listening "));
        port[0] = Integer.parseInt(line.substring("listening ".length()).trim());
        return process;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        int[] port = new int[1];
        server = startServer(port);
        url = "http://127.0.0.1:" + port[0];
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void closeTransports() {
        // Includes transports that never connected, such as the one in
        // requestWhileNotConnectedFails.
        for (SocketTransport transport : transports) transport.roomListener.onLeaving();
    }

    /**
     * Polls up to 500 rounds of 20 ms, about 10 seconds plus looper time. A condition still false
     * after that fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    SocketTransport connect(String base, String peerId, Recorder recorder) throws Exception {
        // peerId also serves as displayName. All connections use room1, and every test picks its
        // own peer ids.
        SocketTransport transport = new SocketTransport(base + "/?peerId=" + peerId + "&displayName=" + peerId, recorder, "room1");
        transports.add(transport);
        waitFor(() -> recorder.ready);
        return transport;
    }

    /** Subscribes and waits: the answer, or "failed: " and the error message. */
    static String await(Observable<String> request) throws InterruptedException {
        // The one-slot array is filled by whichever callback fires. A stream that completes
        // without a value leaves it null and ends in a timeout.
        String[] out = new String[1];
        request.subscribe(r -> out[0] = r, e -> out[0] = "failed: " + e.getMessage());
        waitFor(() -> out[0] != null);
        return out[0];
    }

    static SocketRequester.RequestInitializer with(String key, Object value) {
        return data -> {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                // The initializer lambda cannot throw the checked JSONException, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        };
    }

    static String join(SocketRequester requester, String name) throws Exception {
        return await(requester.rxRequest("join", with("displayName", name)));
    }

    @Test
    public void requestIsAnsweredOk() throws Exception {
        SocketRequester requester = new SocketRequester(connect(url, "ok1", new Recorder()));
        JSONObject answer = new JSONObject(join(requester, "Ann"));
        assertEquals("ok", answer.getString("status"));
        // Expects no peer from an earlier test to still be joined in room1.
        assertEquals(0, answer.getJSONArray("peers").length());
    }

    @Test
    public void errorAnswerFailsTheRequest() throws Exception {
        SocketRequester requester = new SocketRequester(connect(url, "err1", new Recorder()));
        // The Observable's error message carries the server's code and text, here for an unknown
        // method and for leave before join.
        assertEquals("failed: Error 4040: Unknown method kick", await(requester.rxRequest("kick", d -> {})));
        assertEquals("failed: Error 4001: Not joined", await(requester.rxRequest("leave", d -> {})));
    }

    @Test
    public void requestWhileNotConnectedFails() throws Exception {
        int freePort;
        // Takes a free port and closes it at once, so nothing is listening there when the
        // transport connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // This transport is not connected, and the request below is sent before any connection
        // could succeed.
        SocketTransport transport = new SocketTransport("http://127.0.0.1:" + freePort, new Recorder(), "room1");
        transports.add(transport);
        assertEquals("failed: Socket not connected - attempting reconnection",
                await(new SocketRequester(transport).rxRequest("join", d -> {})));
    }

    @Test
    public void unparsableAnswerIsBadFormat() throws Exception {
        SocketTransport transport = connect(url, "bf1", new Recorder());
        String[] error = new String[1];
        // Feeds a non-JSON ack straight to handleEmitResponse, bypassing the server.
        transport.handleEmitResponse(new SocketTransport.AckCallback() {
            public void onError(Object... errors) { error[0] = String.valueOf(errors[0]); }
            public void onResponse(Object... response) {}
        }, new Object[]{"not json"});
        waitFor(() -> error[0] != null);
        assertEquals("Invalid response format", error[0]);
    }

    @Test
    public void eventWithAckReachesListener() throws Exception {
        SocketRequester alice = new SocketRequester(connect(url, "ev1", new Recorder()));
        Recorder bobEvents = new Recorder();
        SocketRequester bob = new SocketRequester(connect(url, "ev2", bobEvents));
        join(alice, "Alice");
        join(bob, "Bob");
        // Bob receives the event as a JSON string. Its method is enableMic and its data.peerId
        // names the sender, ev1.
        await(alice.rxRequest("enableMic", with("peerId", "ev2")));
        waitFor(() -> bobEvents.event != null);
        JSONObject event = new JSONObject(bobEvents.event);
        assertEquals("enableMic", event.getString("method"));
        assertEquals("ev1", event.getJSONObject("data").getString("peerId"));
        assertNotNull(bobEvents.eventAck);
    }

    @Test
    public void statsReplyGoesBackThroughTheAck() throws Exception {
        SocketRequester alice = new SocketRequester(connect(url, "st1", new Recorder()));
        Recorder bobEvents = new Recorder();
        bobEvents.statsReply = new JSONObject().put("bitrate", 1200);
        SocketRequester bob = new SocketRequester(connect(url, "st2", bobEvents));
        join(alice, "Alice");
        join(bob, "Bob");
        // The request reaches Bob's Recorder.onEmit, and the reply {bitrate:1200} comes back
        // inside Alice's answer under "stats".
        JSONObject answer = new JSONObject(await(alice.rxRequest("getPeerStats", with("peerId", "st2"))));
        assertEquals(1200, answer.getJSONObject("stats").getInt("bitrate"));
    }

    @Test
    public void exhaustedReconnectionIsReportedAsClose() throws Exception {
        int[] port = new int[1];
        // Uses a separate server so killing it leaves the shared one running.
        Process own = startServer(port);
        Recorder recorder = new Recorder();
        SocketTransport transport = connect("http://127.0.0.1:" + port[0], "rc1", recorder);
        // With one attempt at 50 ms, reconnection gives up well within waitFor's window after the
        // process is destroyed.
        transport.socket.io().reconnectionAttempts(1).reconnectionDelay(50).reconnectionDelayMax(50);
        own.destroy();
        waitFor(() -> recorder.closeMessage != null);
        assertEquals(LeaveReason.WEBSOCKET_CONNECTION_ATTEMPTS_EXHAUSTED.name(), recorder.closeMessage);
    }
}
