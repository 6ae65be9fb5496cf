/*
 * The room engine behind SdkContext.meeting. It talks to the signaling server through
 * SocketTransport and SocketRequester and drives the mediasoup device with its send and receive
 * transports, producers and consumers. Socket callbacks arrive on the main thread and public calls
 * may come from any thread; both are moved onto one worker thread, where requests are answered
 * synchronously while the main looper delivers their acknowledgements. Room news reaches every
 * registered RoomListener in the form MeetingEventRelay handles, and the media session's state
 * flows are kept current.
 */
package app.events;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.socket.SocketRequester;
import app.socket.SocketTransport;
import app.telemetry.SdkTracer;
import app.telemetry.SpanScope;
import config.SdkConfig;
import io.github.crow_misia.mediasoup.Consumer;
import io.github.crow_misia.mediasoup.Device;
import io.github.crow_misia.mediasoup.Producer;
import io.github.crow_misia.mediasoup.RecvTransport;
import io.github.crow_misia.mediasoup.SendTransport;
import io.reactivex.disposables.CompositeDisposable;
import io.socket.client.Ack;
import listener.RemoteHandler;
import live.videosdk.rtc.android.lib.LeaveReason;
import media.CameraFacing;
import media.CameraInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import room.RoomOptions;
import rtc.meeting.LocalTrack;
import rtc.meeting.MediaConfig;
import rtc.meeting.RtcKit;
import rtc.meeting.SdkContext;
import session.MediaSession;
import session.SessionLogs;
import session.SessionPeer;
import session.SessionState;
import session.SessionTelemetry;
import timber.log.Timber;

/**
 * join posts the socket creation, the socket's onReady runs joinRoom on the worker, and leave sets
 * closed; after that, join and post refuse new work and the worker looper quits.
 */
public class RoomClient implements SocketTransport.SocketListener {

    private static final String TAG = "RoomClient";
    /**
     * Keys into producers and localMediaTracks; each key holds at most one producer, because
     * produce returns early while the key is present.
     */
    private static final String MIC = "mic";
    private static final String WEBCAM = "webcam";
    private static final String SHARE = "share";

    public final Context context;
    public final MediaSession room;
    public final String meetingId;
    public final String peerId;
    public String displayName;
    public final boolean micEnabled;
    public final boolean webcamEnabled;
    public final PeerConfig peerConfig;
    public final String token;
    /**
     * Written on the worker by changeMode and read by sends and receives.
     */
    public volatile String mode;
    /**
     * Looked up under "audio", "video" and "share"; may be null.
     */
    public final Map<String, LocalTrack> customTracks;
    public final JSONObject metaData;
    public final String region;
    public final boolean autoReconnect;

    /**
     * joinScope is the parent of the transport spans and of stream spans started without their own
     * parent.
     */
    public SpanScope joinScope;
    public SpanScope sendTransportScope;
    public SpanScope recvTransportScope;
    public SpanScope audioScope;
    public SpanScope videoScope;

    /** Preferred video quality per attached remote video stream. */
    public final Map<String, String> videoQualities = new ConcurrentHashMap<>();
    public MediaConfig mediaConfig;
    public SocketTransport transport;

    /**
     * One thread per client, so posted tasks run one at a time in posting order.
     */
    private final Handler workHandler;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Map<String, LocalTrack> localMediaTracks = new ConcurrentHashMap<>();
    private final Map<String, Producer> producers = new ConcurrentHashMap<>();
    /**
     * Keyed by consumer id; attachVideoStream and getStatsFor look streams up here.
     */
    private final Map<String, Consumer> consumers = new ConcurrentHashMap<>();
    private SocketRequester signaling;
    private Device device;
    private SendTransport sendTransport;
    private RecvTransport recvTransport;
    /**
     * True only after joinRoom finished; it decides whether joinRoom treats a new join as a
     * reconnect, whether reconnecting reports anything, and whether leave sends a leave request.
     */
    private volatile boolean joined;
    /**
     * Set on the worker in leave; it is checked before posting and again inside each posted task.
     */
    private volatile boolean closed;

    private interface RoomEvent {
        void deliver(RoomListener listener);
    }

    /**
     * Lets tasks throw checked exceptions; post catches, logs and reports them.
     */
    private interface Task {
        void run() throws Exception;
    }

    public RoomClient(Context context, MediaSession room, String meetingId, String peerId, String displayName,
                      boolean micEnabled, boolean webcamEnabled, PeerConfig peerConfig, String token, String mode,
                      Map customTracks, JSONObject metaData, String region, boolean autoReconnect) {
        this.context = context;
        this.room = room;
        this.meetingId = meetingId;
        this.peerId = peerId;
        this.displayName = displayName;
        this.micEnabled = micEnabled;
        this.webcamEnabled = webcamEnabled;
        this.peerConfig = peerConfig;
        this.token = token;
        this.mode = mode;
        this.customTracks = customTracks;
        this.metaData = metaData;
        this.region = region;
        this.autoReconnect = autoReconnect;
        // Needs room's config flow to already hold a value, since setConfig copies its SDK name
        // and version.
        setConfig(displayName);

        // The thread is started here and stopped by leave's quitSafely.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public boolean isClosed() {
        return closed;
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    public SocketRequester getSignaling() {
        return signaling;
    }

    public Map<String, LocalTrack> getLocalMediaTracks() {
        return localMediaTracks;
    }

    public RecvTransport getRecvTransport() {
        return recvTransport;
    }

    public void logConnectError(String message, Throwable e) {
        Timber.tag(TAG).e(e, message);
        room.reportError("error", message + ": " + e.getMessage());
    }

    /** Sends the produce request that the send transport's onProduce fills in; null when it fails. */
    public String produceTrack(SocketRequester.RequestInitializer initializer) {
        try {
            return request("produce", initializer).getString("id");
        } catch (Exception e) {
            logConnectError("produce failed", e);
            return null;
        }
    }

    // ─── join and leave ─────────────────────────────────────────

    public void join(RoomOptions.JoinOptions options, SpanScope parent) {
        if (refused("join")) return;
        // The span and CONNECTING state are set on the caller's thread, before the socket exists.
        joinScope = SdkTracer.startSpanWithParent("Join Meeting", null, parent);
        setState(ConnectionState.CONNECTING);
        workHandler.post(() -> {
            // The transport calls back onReady once connected, which runs joinRoom.
            transport = new SocketTransport(signalingUrl(), this, meetingId);
            signaling = new SocketRequester(transport);
        });
    }

    /**
     * Returns without posting once closed; the second check inside covers a leave queued before an
     * earlier one closed the room.
     */
    public void leave(Ack ack, LeaveReason reason) {
        if (closed) return;
        workHandler.post(() -> {
            if (closed) return;
            // The leave request goes out only for a manual leave of a joined room; if it fails, it
            // is logged and teardown goes on.
            if (reason == LeaveReason.MANUAL_LEAVE_CALLED && joined) {
                try {
                    request("leave", data -> {
                    });
                } catch (Exception e) {
                    Timber.tag(TAG).e(e, "leave request failed");
                }
            }
            // Set before teardown so tasks queued behind this one return at their closed check in
            // post.
            closed = true;
            joined = false;
            SdkContext.connected = false;
            closeMedia();
            disposables.dispose();
            SdkTracer.endSpan(joinScope, true, "Left: " + reason);
            // Only exhausted websocket attempts end as FAILED; every other reason ends as
            // DISCONNECTED.
            setState(reason == LeaveReason.WEBSOCKET_CONNECTION_ATTEMPTS_EXHAUSTED
                    ? ConnectionState.FAILED : ConnectionState.DISCONNECTED);
            // onLeaving reaches listeners before onRoomLeft, and both come before the caller's
            // ack.
            notifyRoom(RoomListener::onLeaving);
            notifyRoom(listener -> listener.onRoomLeft(reason));
            if (ack != null) ack.call();
            // quitSafely lets messages already due finish; later posts are dropped by the stopped
            // looper.
            workHandler.getLooper().quitSafely();
        });
    }

    public void endSession() {
        post("endSession", () -> request("endSession", data -> {
        }));
    }

    /**
     * SdkContext.signalingUrl, when set, overrides region; example: peerId "a b" goes out as
     * "peerId=a+b", and a null value as an empty one.
     */
    private String signalingUrl() {
        String base = SdkContext.signalingUrl != null ? SdkContext.signalingUrl : region;
        return base + "/?peerId=" + encode(peerId) + "&displayName=" + encode(displayName) + "&token=" + encode(token);
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch only satisfies the
            // checked exception.
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When already joined, the socket became ready again: old producers, consumers and transports
     * are closed and onReconnected sent before joining anew.
     */
    private void joinRoom() throws Exception {
        if (joined) {
            closeMedia();
            notifyRoom(RoomListener::onReconnected);
        }
        // Steps run in order: join answer, logging and telemetry setup, device load, send
        // transport, receive transport, peers, then initial media; any missing required field
        // throws and onReady sets FAILED.
        JSONObject answer = request("join", fields("displayName", displayName, "mode", mode, "metaData", metaData));

        SessionLogs.roomId = meetingId;
        SessionLogs.peerId = peerId;
        SessionLogs.authToken = token;
        SessionLogs.config = answer.optJSONObject("logs");
        SessionTelemetry.init(meetingId, peerId, token, answer.optJSONObject("telemetry"),
                new JSONObject().put("userId", peerId));

        device = new Device();
        device.load(answer.getJSONObject("routerRtpCapabilities").toString());
        sendTransportScope = SdkTracer.startSpanWithParent("Send Transport", null, joinScope);
        // The send transport is created first; the receive transport follows with the opposite
        // producing and consuming flags.
        JSONObject info = createTransport(true);
        sendTransport = device.createSendTransport(new SendTransportListener(this), info.getString("id"),
                info.getJSONObject("iceParameters").toString(), info.getJSONArray("iceCandidates").toString(),
                info.getJSONObject("dtlsParameters").toString());
        recvTransportScope = SdkTracer.startSpanWithParent("Recv Transport", null, joinScope);
        info = createTransport(false);
        recvTransport = device.createRecvTransport(new RecvTransportListener(this), info.getString("id"),
                info.getJSONObject("iceParameters").toString(), info.getJSONArray("iceCandidates").toString(),
                info.getJSONObject("dtlsParameters").toString());

        JSONArray peers = answer.getJSONArray("peers");
        List<SessionPeer> sessionPeers = new ArrayList<>();
        for (int i = 0; i < peers.length(); i++) {
            sessionPeers.add(sessionPeer(peers.getJSONObject(i)));
        }
        // The session state is replaced with the answer's peers before listeners get one
        // onParticipantJoined per peer.
        room.sessionState.setValue(new SessionState(sessionPeers));
        for (int i = 0; i < peers.length(); i++) {
            JSONObject peer = peers.getJSONObject(i);
            notifyRoom(listener -> listener.onParticipantJoined(peer.optString("id"), peer, null));
        }
        // Set only after every earlier step succeeded, so a failed join never reports
        // reconnecting.
        joined = true;
        SdkContext.connected = true;
        setState(ConnectionState.CONNECTED);
        notifyRoom(RoomListener::onRoomJoined);

        // Initial mic and webcam are produced only in sending modes and only when enabled at
        // construction.
        if (sends()) {
            if (micEnabled) produce(MIC, micTrack(null), null, null);
            if (webcamEnabled) produce(WEBCAM, webcamTrack(null), null, null);
        }
    }

    /**
     * producing and consuming are always opposite, so one call asks for a send-only or
     * receive-only transport.
     */
    private JSONObject createTransport(boolean producing) throws Exception {
        return request("createWebRtcTransport", fields("producing", producing, "consuming", !producing));
    }

    /**
     * Closes everything locally without any signaling request; producers and consumers go before
     * the transports that carry them.
     */
    private void closeMedia() {
        for (Producer producer : producers.values()) producer.close();
        producers.clear();
        localMediaTracks.clear();
        for (Consumer consumer : consumers.values()) consumer.close();
        consumers.clear();
        if (sendTransport != null) sendTransport.close();
        if (recvTransport != null) recvTransport.close();
        if (device != null) device.dispose();
    }

    // ─── SocketTransport.SocketListener ─────────────────────────

    @Override
    public void onReady() {
        // The exception is rethrown after FAILED so post still logs and reports it.
        post("join", () -> {
            try {
                joinRoom();
            } catch (Exception e) {
                setState(ConnectionState.FAILED);
                throw e;
            }
        });
    }

    @Override
    public void onError(String msg) {
        Timber.tag(TAG).e("socket error: %s", msg);
        post("reconnect", this::reconnecting);
    }

    /** A connect error while the socket is reconnecting. */
    @Override
    public void onReconnectError() {
        post("reconnect", this::reconnecting);
    }

    private void reconnecting() {
        // Reports only for a joined room not already reconnecting, so listeners get one
        // onReconnecting per outage; only a later joinRoom sets CONNECTED again.
        if (joined && room.roomState.getValue() != ConnectionState.RECONNECTING) {
            setState(ConnectionState.RECONNECTING);
            notifyRoom(RoomListener::onReconnecting);
        }
    }

    @Override
    public void onEvent(String event, Ack ack) {
        // "method" is required and "data" optional; the ack is called only after the branch ran
        // without throwing.
        post("event", () -> {
            JSONObject message = new JSONObject(event);
            JSONObject data = message.optJSONObject("data");
            String method = message.getString("method");
            if (method.equals("newConsumer")) {
                consume(data);
            } else if (method.equals("enableMic")) {
                String requester = data.getString("peerId");
                // Each remote request to enable media starts its own span, handed to listeners.
                notifyRoom(listener -> listener.onMicRequested(requester, SdkTracer.startSpan("Mic Requested")));
            } else if (method.equals("enableWebcam")) {
                String requester = data.getString("peerId");
                notifyRoom(listener -> listener.onWebcamRequested(requester, SdkTracer.startSpan("Webcam Requested")));
            } else if (method.equals("disableMic")) {
                closeProducer(MIC);
            } else if (method.equals("disableWebcam")) {
                closeProducer(WEBCAM);
            } else {
                Timber.tag(TAG).d("event %s ignored", method);
            }
            if (ack != null) ack.call();
        });
    }

    /** Answers statsData with the stats of every local producer. */
    @Override
    public void onEmit(String event, SocketTransport.EmitCallback callback) {
        // Example answer: {"peerId": id, "mic": {"id", "kind", "stats"}, "webcam": ...}, one entry
        // per producer key present.
        post("statsData", () -> {
            try {
                JSONObject stats = new JSONObject().put("peerId", peerId);
                for (Map.Entry<String, Producer> entry : producers.entrySet()) {
                    stats.put(entry.getKey(), statsOf(entry.getValue()));
                }
                callback.onResult(stats);
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * The message is either JSON whose data.reason names a LeaveReason or a bare reason name;
     * example: {"data":{"reason":"SESSION_ENDED"}} gives SESSION_ENDED, while JSON without data or
     * an unknown name gives UNKNOWN.
     */
    @Override
    public void onClose(Ack ack, String message) {
        LeaveReason reason;
        try {
            JSONObject close = message.startsWith("{") ? new JSONObject(message).optJSONObject("data") : null;
            reason = LeaveReason.valueOf(close != null ? close.optString("reason") : message);
        } catch (JSONException | IllegalArgumentException e) {
            reason = LeaveReason.UNKNOWN;
        }
        // onMeetingEnded is delivered on the socket's thread, before leave's posted teardown.
        if (reason == LeaveReason.SESSION_ENDED) notifyRoom(RoomListener::onMeetingEnded);
        leave(ack, reason);
    }

    @Override
    public void onMessage(String data) {
        // The notification sits inside the message's "data" field, and carries its own "method"
        // and "data".
        post("notification", () -> handleNotification(new JSONObject(data).getJSONObject("data")));
    }

    @Override
    public void onDisconnected() {
        Timber.tag(TAG).d("socket closed");
    }

    private void handleNotification(JSONObject notification) throws Exception {
        String method = notification.getString("method");
        JSONObject data = notification.getJSONObject("data");
        switch (method) {
            case "newPeer":
                // putPeer replaces any entry with the same id, so a repeated newPeer does not
                // duplicate the peer.
                putPeer(sessionPeer(data));
                notifyRoom(listener -> listener.onParticipantJoined(data.optString("id"), data, null));
                break;
            case "peerClosed": {
                String id = data.getString("peerId");
                // An absent reason is read as "" and, like any unknown name, becomes UNKNOWN.
                LeaveReason reason = leaveReason(data.optString("reason"));
                removePeer(id);
                notifyRoom(listener -> listener.onParticipantLeft(id, null, reason));
                break;
            }
            case "consumerClosed": {
                String id = data.getString("consumerId");
                // Unknown consumer ids are ignored without any notification.
                Consumer consumer = consumers.remove(id);
                if (consumer == null) break;
                consumer.close();
                String owner = data.getString("peerId");
                notifyRoom(listener -> listener.onConsumerClosed(owner, id));
                break;
            }
            case "consumerPaused":
            case "consumerResumed": {
                Consumer consumer = consumers.get(data.getString("consumerId"));
                if (consumer == null) break;
                if (method.equals("consumerPaused")) {
                    consumer.pause();
                    notifyRoom(listener -> listener.onConsumerPaused(consumer.getId(), consumer.getKind()));
                } else {
                    consumer.resume();
                    notifyRoom(listener -> listener.onConsumerResumed(consumer.getId(), consumer.getKind()));
                }
                break;
            }
            case "peerModeChanged": {
                String id = data.getString("peerId");
                // The local peer's own mode is not stored in the session state, and a peer not yet
                // in the state is not added, but listeners are told in every case.
                if (!id.equals(peerId)) {
                    SessionPeer old = findPeer(id);
                    if (old != null) putPeer(new SessionPeer(id, old.displayName, data.getString("mode")));
                }
                notifyRoom(listener -> listener.onPeerModeChanged(data));
                break;
            }
            case "peerDisplayNameChanged": {
                // Updates the session state only; no listener is notified of a name change.
                SessionPeer old = findPeer(data.getString("peerId"));
                if (old != null) putPeer(new SessionPeer(old.peerId, data.getString("displayName"), old.mode));
                break;
            }
            case "activeSpeaker": {
                String speaker = data.getString("peerId");
                notifyRoom(listener -> listener.onSpeakerChanged(speaker));
                break;
            }
            case "pubsubMessage": {
                PubSubMessage message = PubSubMessage.fromJson(data);
                notifyRoom(listener -> listener.onMessageReceived(message));
                break;
            }
            default:
                Timber.tag(TAG).d("notification %s ignored", method);
        }
    }

    // ─── media ──────────────────────────────────────────────────

    private boolean sends() {
        // mode must hold a RoomMode name exactly; other values count as neither sending nor
        // receiving, and null throws.
        return mode.equals(RoomMode.SEND_AND_RECV.name()) || mode.equals(RoomMode.CONFERENCE.name());
    }

    private boolean receives() {
        return sends() || mode.equals(RoomMode.RECV_ONLY.name());
    }

    /**
     * Order: the argument, then customTracks "audio", then a new track with the "speech_standard"
     * preset.
     */
    private LocalTrack micTrack(LocalTrack customTrack) {
        if (customTrack != null) return customTrack;
        if (customTracks != null && customTracks.get("audio") != null) return customTracks.get("audio");
        return RtcKit.createAudioTrack("speech_standard", context);
    }

    private LocalTrack webcamTrack(LocalTrack customTrack) {
        if (customTrack != null) return customTrack;
        if (customTracks != null && customTracks.get("video") != null) return customTracks.get("video");
        // The new camera track faces back only when the selected camera does; with none selected
        // it faces front.
        CameraInfo camera = RtcKit.getSelectedCamera();
        LocalTrack track = RtcKit.createCameraVideoTrack(null,
                camera != null && camera.getFacing() == CameraFacing.back ? "back" : "front",
                null, false, context, camera);
        // Without a track while the camera permission is granted, the camera itself failed.
        if (track == null && RtcKit.hasPermission(context, Manifest.permission.CAMERA)) {
            reportErrorCode(3002);
        }
        return track;
    }

    /**
     * Does nothing when the key already has a producer or there is no track, so repeated enables
     * are harmless.
     */
    private void produce(String key, LocalTrack track, JSONObject appData, SpanScope parent) throws JSONException {
        if (producers.containsKey(key) || track == null) return;
        if (!sends()) {
            Timber.tag(TAG).w("%s not produced: mode %s does not send", key, mode);
            return;
        }
        // WEBCAM and SHARE both store their span in videoScope; only MIC uses audioScope.
        SpanScope scope = SdkTracer.startSpanWithParent(key + " stream", null, parent != null ? parent : joinScope);
        if (key.equals(MIC)) audioScope = scope;
        else videoScope = scope;
        // The track is recorded before producing and removed again if produce throws, so the two
        // maps stay in step.
        localMediaTracks.put(key, track);
        Producer producer;
        try {
            // The close callback drops the producer from the map when the transport closes it.
            producer = sendTransport.produce(closedProducer -> producers.values().remove(closedProducer),
                    track.getTrack(), null, null, null, (appData != null ? appData : new JSONObject()).toString());
        } catch (RuntimeException e) {
            localMediaTracks.remove(key);
            SdkTracer.endSpan(scope, false, e.getMessage());
            throw e;
        }
        producers.put(key, producer);
        SdkTracer.endSpan(scope, true, key + " produced");
        notifyRoom(listener -> listener.onProducerCreated(producer));
    }

    /**
     * Local entries are removed and the producer closed before the server is told, so a failed
     * request still leaves local state cleared; an absent key sends nothing.
     */
    private void closeProducer(String key) throws Exception {
        Producer producer = producers.remove(key);
        localMediaTracks.remove(key);
        if (producer == null) return;
        producer.close();
        request("closeProducer", fields("producerId", producer.getId()));
        notifyRoom(listener -> listener.onProducerClosed(producer.getId()));
    }

    private void consume(JSONObject data) throws JSONException {
        // Ignored in modes that do not receive and before joinRoom has created the receive
        // transport.
        if (!receives() || recvTransport == null) return;
        String consumerPeer = data.getString("peerId");
        JSONObject appData = data.optJSONObject("appData");
        Consumer consumer = recvTransport.consume(closedConsumer -> consumers.values().remove(closedConsumer),
                data.getString("id"), data.getString("producerId"), data.getString("kind"),
                data.getJSONObject("rtpParameters").toString(), appData != null ? appData.toString() : "{}");
        // A producer already paused on the remote side yields a consumer paused from the start.
        if (data.optBoolean("producerPaused")) consumer.pause();
        consumers.put(consumer.getId(), consumer);
        notifyRoom(listener -> listener.onConsumerCreated(consumerPeer, consumer.getProducerId(), consumer));
    }

    public void enableMic(LocalTrack customTrack) {
        post("enableMic", () -> produce(MIC, micTrack(customTrack), null, null));
    }

    public void disableMic() {
        post("disableMic", () -> closeProducer(MIC));
    }

    /**
     * Toggles on whether a mic producer exists, not on whether it is paused.
     */
    public void toggleAudio() {
        post("toggleAudio", () -> {
            if (producers.containsKey(MIC)) closeProducer(MIC);
            else produce(MIC, micTrack(null), null, null);
        });
    }

    public void enableWebcam() {
        post("enableWebcam", () -> produce(WEBCAM, webcamTrack(null), null, null));
    }

    public void disableWebcam() {
        post("disableWebcam", () -> closeProducer(WEBCAM));
    }

    public void toggleVideo(LocalTrack customTrack, SpanScope parent) {
        post("toggleVideo", () -> {
            if (producers.containsKey(WEBCAM)) closeProducer(WEBCAM);
            else produce(WEBCAM, webcamTrack(customTrack), null, parent);
        });
    }

    /** Shares the given track, else the one in customTracks under "share". */
    public void toggleShare(LocalTrack shareTrack, SpanScope parent) {
        post("toggleShare", () -> {
            if (producers.containsKey(SHARE)) {
                closeProducer(SHARE);
                return;
            }
            // Unlike mic and webcam, the fallback custom track is looked up under "share"; the
            // producer is tagged with appData {"share": true}.
            LocalTrack track = shareTrack != null ? shareTrack : customTracks != null ? customTracks.get(SHARE) : null;
            if (track == null) {
                room.reportError("error", "toggleShare: no share track");
                return;
            }
            produce(SHARE, track, new JSONObject().put("share", true), parent);
        });
    }

    /** Closes the producer of the given key (mic, webcam or share), or every one when null. */
    public void stopStreams(String key, SpanScope parent) {
        post("stopStreams", () -> {
            // Iterates a copy because closeProducer removes entries from producers.
            for (String producerKey : new ArrayList<>(producers.keySet())) {
                if (key == null || key.equals(producerKey)) closeProducer(producerKey);
            }
        });
    }

    /**
     * Read on the caller's thread without posting; the concurrent map allows that.
     */
    public boolean isVideoProducing() {
        Producer producer = producers.get(WEBCAM);
        return producer != null && !producer.isClosed() && !producer.isPaused();
    }

    /** Pauses the producer with that id, or the webcam's when null. */
    public void pauseProducer(String producerId, SpanScope parent) {
        post("pauseProducer", () -> {
            // A given id is matched against every producer's id; null means the webcam.
            Producer producer = producerId != null ? findProducer(producerId) : producers.get(WEBCAM);
            if (producer == null) return;
            producer.pause();
            // Paused locally before the server is told, as resumeProducer does in reverse.
            request("pauseProducer", fields("producerId", producer.getId()));
            notifyRoom(listener -> listener.onProducerPaused(producer.getId(), producer.getKind()));
        });
    }

    public void resumeProducer(String producerId, SpanScope parent) {
        post("resumeProducer", () -> {
            Producer producer = producerId != null ? findProducer(producerId) : producers.get(WEBCAM);
            if (producer == null) return;
            producer.resume();
            request("resumeProducer", fields("producerId", producer.getId()));
            notifyRoom(listener -> listener.onProducerResumed(producer.getId(), producer.getKind()));
        });
    }

    private Producer findProducer(String producerId) {
        for (Producer producer : producers.values()) {
            if (producer.getId().equals(producerId)) return producer;
        }
        return null;
    }

    /** Switches the webcam's capturer to the next camera of another facing. */
    public void changeWebcam() {
        post("changeWebcam", () -> {
            LocalTrack track = localMediaTracks.get(WEBCAM);
            CameraVideoCapturer capturer = track != null ? track.getCapturer() : null;
            if (capturer == null) {
                room.reportError("error", "changeWebcam: no webcam");
                return;
            }
            CameraInfo current = RtcKit.getSelectedCamera();
            CameraFacing facing = current != null ? current.getFacing() : CameraFacing.front;
            CameraInfo next = null;
            // Picks the first camera whose facing differs from the current one; example: current
            // back, cameras [front0, back0] gives front0.
            for (Object device : RtcKit.refreshCameraDevices()) {
                CameraInfo camera = (CameraInfo) device;
                if (next == null && camera.getFacing() != facing) next = camera;
            }
            // Marked as switching before the switch starts; with no camera of another facing, the
            // capturer's own switch is used and the current camera is passed to the listener.
            room.setCameraSwitching(true);
            if (next == null) {
                capturer.switchCamera(new CameraSwitchListener(this, current, null));
            } else {
                capturer.switchCamera(new CameraSwitchListener(this, next, null), next.getDeviceId());
            }
        });
    }

    public void changeMode(String newMode) {
        post("changeMode", () -> {
            // The mode changes only if the request succeeded; when the new mode does not send,
            // every producer is closed and absent keys are skipped.
            request("changeMode", fields("mode", newMode));
            mode = newMode;
            if (!sends()) {
                closeProducer(MIC);
                closeProducer(WEBCAM);
                closeProducer(SHARE);
            }
        });
    }

    public void changeName(String name) {
        post("changeName", () -> {
            // The name and config change only after the server accepted the request.
            request("changeDisplayName", fields("displayName", name));
            displayName = name;
            setConfig(name);
        });
    }

    public void setMediaConfig(MediaConfig config, SpanScope parent) {
        mediaConfig = config;
    }

    /** Records the quality asked for a remote video stream. */
    public void attachVideoStream(String streamId, String quality) {
        // Only known consumer ids are recorded; any other stream id is ignored.
        if (consumers.containsKey(streamId)) videoQualities.put(streamId, quality);
    }

    // ─── pub/sub ────────────────────────────────────────────────

    public void subscribe(String topic, RemoteHandler handler) {
        post("subscribe", () -> {
            // An answer without "messages" gives an empty history; the handler is called on the
            // main thread.
            JSONArray messages = request("pubsubSubscribe", fields("topic", topic)).optJSONArray("messages");
            List<PubSubMessage> old = new ArrayList<>();
            for (int i = 0; messages != null && i < messages.length(); i++) {
                old.add(PubSubMessage.fromJson(messages.getJSONObject(i)));
            }
            SdkContext.getMainHandler().post(() -> handler.onOldMessagesReceived(old));
        });
    }

    public void unsubscribe(String topic) {
        post("unsubscribe", () -> request("pubsubUnsubscribe", fields("topic", topic)));
    }

    public void publish(String topic, String message, JSONObject payload, JSONObject options) {
        // options must not be null; a missing "persist" sends false.
        post("publish", () -> request("pubsubPublish", fields("topic", topic, "message", message,
                "payload", payload, "persist", options.optBoolean("persist"), "sendOnly", options.optJSONArray("sendOnly"))));
    }

    // ─── stats ──────────────────────────────────────────────────

    public JSONObject getAudioStats() throws JSONException {
        // Read on the caller's thread; null when the mic is not produced.
        Producer producer = producers.get(MIC);
        return producer != null ? statsOf(producer) : null;
    }

    public JSONArray getVideoStats() throws JSONException {
        Producer producer = producers.get(WEBCAM);
        // Unlike getAudioStats, returns the raw stats array without id or kind.
        return producer != null ? new JSONArray(producer.getStats()) : null;
    }

    /**
     * streamId is a consumer id; null when no such consumer exists.
     */
    public JSONObject getStatsFor(String streamId) throws JSONException {
        Consumer consumer = consumers.get(streamId);
        if (consumer == null) return null;
        return new JSONObject().put("id", streamId).put("kind", consumer.getKind())
                .put("stats", new JSONArray(consumer.getStats()));
    }

    private static JSONObject statsOf(Producer producer) throws JSONException {
        return new JSONObject().put("id", producer.getId()).put("kind", producer.getKind())
                .put("stats", new JSONArray(producer.getStats()));
    }

    // ─── helpers ────────────────────────────────────────────────

    private JSONObject request(String method, SocketRequester.RequestInitializer initializer) throws Exception {
        // Blocks the worker until the answer arrives; the answer text must be a JSON object.
        return new JSONObject(signaling.syncRequestWith(method, initializer));
    }

    private static SocketRequester.RequestInitializer fields(Object... pairs) {
        // Takes alternating key and value arguments; example: fields("producing", true,
        // "consuming", false) fills {"producing":true,"consuming":false}; keys must be Strings and
        // the count even.
        return data -> {
            for (int i = 0; i < pairs.length; i += 2) JsonUtil.put(data, (String) pairs[i], pairs[i + 1]);
        };
    }

    /**
     * Reports each refusal as an error, then returns true.
     */
    private boolean refused(String what) {
        if (!closed) return false;
        room.reportError("error", what + " refused: the room is closed");
        return true;
    }

    private void post(String what, Task task) {
        if (refused(what)) return;
        workHandler.post(() -> {
            // Tasks queued before the room closed return here silently, without a report.
            if (closed) return;
            try {
                task.run();
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "%s failed", what);
                room.reportError("error", what + " failed: " + e.getMessage());
            }
        });
    }

    private void notifyRoom(RoomEvent event) {
        // Iterates a copy so listeners may register or unregister during delivery; one listener's
        // runtime exception does not stop the rest.
        for (RoomListener listener : new ArrayList<>(SdkContext.getRoomListeners())) {
            try {
                event.deliver(listener);
            } catch (RuntimeException e) {
                Timber.tag(TAG).e(e, "room listener failed");
            }
        }
    }

    private void setState(ConnectionState state) {
        // The state flow is updated before listeners hear of the change.
        room.roomState.setValue(state);
        notifyRoom(listener -> listener.onRoomStateChanged(state));
    }

    private void reportErrorCode(int code) {
        JSONObject error = ConfigUtil.error(code);
        // Codes without a record in the shipped config are dropped silently.
        if (error != null) notifyRoom(listener -> listener.onError(error));
    }

    private void setConfig(String name) {
        SdkConfig sdk = room.getConfig().getValue();
        // Keeps the SDK name and version and replaces the peer id and display name.
        room.config.setValue(new SdkConfig(peerId, name, sdk.getSdkName(), sdk.getSdkVersion()));
    }

    private static SessionPeer sessionPeer(JSONObject peer) {
        // Missing fields become empty strings.
        return new SessionPeer(peer.optString("id"), peer.optString("displayName"), peer.optString("mode"));
    }

    private static LeaveReason leaveReason(String name) {
        try {
            return LeaveReason.valueOf(name);
        } catch (IllegalArgumentException e) {
            return LeaveReason.UNKNOWN;
        }
    }

    private SessionPeer findPeer(String id) {
        // Linear search by peer id; null when absent.
        for (SessionPeer peer : room.getSessionState().getValue().getPeers()) {
            if (peer.peerId.equals(id)) return peer;
        }
        return null;
    }

    /**
     * Synchronized read-modify-write of the session state; a replaced peer moves to the end, for
     * example [a, b, c] with a new b gives [a, c, b].
     */
    private synchronized void putPeer(SessionPeer peer) {
        List<SessionPeer> peers = new ArrayList<>(room.getSessionState().getValue().getPeers());
        peers.removeIf(existing -> existing.peerId.equals(peer.peerId));
        peers.add(peer);
        room.sessionState.setValue(new SessionState(peers));
    }

    private synchronized void removePeer(String id) {
        List<SessionPeer> peers = new ArrayList<>(room.getSessionState().getValue().getPeers());
        peers.removeIf(existing -> existing.peerId.equals(id));
        // An unknown id leaves the list as it was, but a new state is still published.
        room.sessionState.setValue(new SessionState(peers));
    }
}
