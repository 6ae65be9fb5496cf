/*
 * Turns room events into Meeting state changes and listener callbacks. Each override first updates
 * the state held by Meeting (peers, characters, the local participant's streams, the sharing id)
 * on the thread that delivered the event. It then posts the fan-out to the main handler, so
 * MeetingListener and stream-listener callbacks run there, in the order they were posted. The
 * posted notify methods read Meeting state when they run, not when posted. Several events create a
 * fresh response callback per listener, each keeping a reference back to this relay.
 */
package rtc.meeting;

import android.os.Build;

import character.CharacterListener;
import character.CharacterState;

import app.crypto.CryptorStatus;

import io.github.crow_misia.mediasoup.Consumer;
import io.github.crow_misia.mediasoup.Producer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import listener.MeetingListener;

import live.videosdk.rtc.android.lib.LeaveReason;

import session.SessionLogs;

import org.json.JSONException;

import app.events.ConnectionState;
import app.events.RoomListener;
import app.events.RoomMode;

import session.SessionPeer;
import session.SessionState;

import stats.MediaStats;

import app.telemetry.SdkTracer;
import app.telemetry.SpanScope;

import io.opentelemetry.api.trace.Span;

/**
 * Overrides only the RoomListener events it handles; onCryptorStatusChanged still calls super on
 * every path.
 */
class MeetingEventRelay extends RoomListener {

    /**
     * The owning Meeting, whose maps and sharing id this relay changes and whose listener list
     * every notify method iterates.
     */
    private final Meeting meeting;

    MeetingEventRelay(Meeting meeting) {
        this.meeting = meeting;
    }

    /**
     * A closed room reaches listeners as onDisconnected.
     */
    @Override
    public void onRoomClosed() {
        SdkContext.getMainHandler().post(this::notifyDisconnected);
    }

    @Override
    public void onRoomStateChanged(ConnectionState state) {
        SdkContext.getMainHandler().post(() -> notifyMeetingStateChanged(state));
    }

    @Override
    public void onRoomJoined() {
        SdkContext.getMainHandler().post(this::notifyMeetingStarted);
    }

    @Override
    public void onMeetingEnded() {
        SdkContext.getMainHandler().post(this::notifyMeetingEnded);
    }

    @Override
    public void onConnected() {
        SdkContext.getMainHandler().post(this::notifyConnected);
    }

    @Override
    public void onRoomLeft(LeaveReason reason) {
        SdkContext.getMainHandler().post(() -> notifyLeft(reason));
    }

    /**
     * The producer's stream leaves the local participant. Nothing happens unless that removes a
     * share stream; then the sharing id is cleared before the post, so notifyShareEnded reports
     * null.
     */
    @Override
    public void onProducerClosed(String producerId) {
        ParticipantStream stream = meeting.getLocalPeer().removeStream(producerId);
        if (stream == null || !stream.getStreamType().equals("share")) return;

        meeting.setSharingPeerId(null);
        SdkContext.getMainHandler().post(this::notifyShareEnded);
    }

    /**
     * Every producer becomes a local stream, but only a share producer sets the sharing id and
     * notifies; audio and video producers are added silently.
     */
    @Override
    public void onProducerCreated(Producer producer) {
        ParticipantStream stream = new ParticipantStream(producer);
        meeting.getLocalPeer().addStream(stream);
        if (stream.getStreamType().equals("share")) {
            meeting.setSharingPeerId(meeting.getLocalPeer().getParticipantId());
            SdkContext.getMainHandler().post(this::notifyShareStarted);
        }
    }

    /**
     * notifyCallRequested gives each listener its own PeerDataCallback carrying callId and method.
     */
    @Override
    public void onPeerDataChanged(String callId, String method, String characterData) {
        SdkContext.getMainHandler().post(() -> {
            notifyCallRequested(callId, method, characterData);
        });
    }

    /**
     * Uses the participant's quality at the moment the post runs.
     */
    static void attachVideoStream(ParticipantStream stream, Participant peer) {
        SdkContext.meeting.attachVideoStream(stream.getStreamId(), peer.getQuality());
    }

    /**
     * Stored before the post, so listeners already find the participant in the peers map; a second
     * join with the same id replaces the earlier Participant.
     */
    @Override
    public void onParticipantJoined(String peerId, JSONObject data, Span span) {
        Participant participant = new Participant(data);
        meeting.getPeers().put(peerId, participant);
        SdkContext.getMainHandler().post(() -> notifyPeerAdded(participant));
    }

    /**
     * Removes the whole participant, not one stream. An unknown id returns at once, so a repeated
     * stop for the same peer notifies nothing.
     */
    @Override
    public void onParticipantLeft(String peerId, Span span, LeaveReason reason) {
        Participant peer = meeting.getPeers().get(peerId);
        if (peer == null) return;

        meeting.getPeers().remove(peerId);
        // Drops the peer's frame key only when a key manager exists and holds keys.
        if (RtcKit.getFrameKeyManager() != null) {
            if (RtcKit.getFrameKeyManager().keyMap != null && !RtcKit.getFrameKeyManager().keyMap.isEmpty()) {
                RtcKit.getFrameKeyManager().keyMap.remove(peerId);
            }

        }
        SdkContext.getMainHandler().post(() -> notifyPeerLeft(peer, reason));

        // Posted after the leave notification. Example: sharing peer p2 stops; listeners get
        // onPeerLeft(p2), onPeerLeftWithReason(p2, reason), then onSharingPeerChanged(null).
        if (peer.getParticipantId().equals(meeting.getSharingPeerId())) {
            meeting.setSharingPeerId(null);
            SdkContext.getMainHandler().post(this::notifyShareReset);
        }
    }

    @Override
    public void onCharacterJoined(String characterId, JSONObject data) {
        // A repeated join for a known id keeps the existing state and ignores the new data, but
        // both notifications fire again.
        CharacterState characterState = meeting.getCharacters().get(characterId);
        if (characterState == null) {
            characterState = new CharacterState(data);
            meeting.getCharacters().put(characterId, characterState);
        }
        CharacterState joinedState = characterState;
        // MeetingListeners are notified before stream listeners, in two separate posts.
        SdkContext.getMainHandler().post(() -> notifyCharacterJoined(joinedState));
        SdkContext.getMainHandler().post(() -> broadcastCharacterJoined(joinedState));
        SdkTracer.logEvent("Emitting `CHARACTER_JOINED` Event", null);
    }

    @Override
    public void onCharacterLeft(String characterId) {
        CharacterState characterState = meeting.getCharacters().get(characterId);
        // Unknown ids are ignored, so no leave is reported for a character that never joined or
        // already left.
        if (characterState != null && meeting.getCharacters().containsKey(characterId)) {
            meeting.getCharacters().remove(characterId);
            SdkContext.getMainHandler().post(() -> notifyCharacterLeft(characterState));
            // Stream listeners receive no argument, unlike MeetingListeners, which get the removed
            // state.
            SdkContext.getMainHandler().post(MeetingEventRelay::broadcastCharacterLeft);
            SdkTracer.logEvent("Emitting `CHARACTER_LEFT` Event", null);
        }
    }

    /**
     * Reaches every registered stream listener, including the one Meeting's constructor adds.
     */
    static void broadcastCharacterLeft() {
        for (CharacterListener characterListener : SdkContext.getStreamListeners()) {
            characterListener.onCharacterLeft();
        }
    }

    static void broadcastCharacterJoined(CharacterState characterState) {
        for (CharacterListener characterListener : SdkContext.getStreamListeners()) {
            characterListener.onCharacterJoined(characterState);
        }
    }

    /**
     * Consumers match a participant first and a character second; a consumer whose id is in
     * neither map is dropped.
     */
    @Override
    public void onConsumerCreated(String peerId, String producerId, Consumer consumer) {
        Participant peer = meeting.getPeers().get(peerId);
        if (peer != null) {
            ParticipantStream stream = new ParticipantStream(consumer);
            peer.addStream(stream);
            // Video consumers are attached on the main handler and a share consumer makes this
            // participant the sharing one; audio consumers are only stored.
            if (stream.getStreamType().equals("video")) {
                SdkContext.getMainHandler().post(() -> attachVideoStream(stream, peer));
            }
            if (stream.getStreamType().equals("share")) {
                meeting.setSharingPeerId(peer.getParticipantId());
                SdkContext.getMainHandler().post(this::notifyRemoteShareStarted);
            }
        } else {
            // Character streams are only stored: no attach and no listener notification.
            CharacterState characterState = meeting.getCharacters().get(peerId);
            if (characterState != null) {
                characterState.addStream(new ParticipantStream(consumer));
            }
        }
    }

    @Override
    public void onConsumerClosed(String peerId, String streamId) {
        Participant peer = meeting.getPeers().get(peerId);
        if (peer != null) {
            // Only a removed share stream clears the sharing id and notifies listeners; a stream id
            // the participant does not hold removes nothing.
            ParticipantStream removed = peer.removeStream(streamId);
            if (removed != null && removed.getStreamType().equals("share")) {
                meeting.setSharingPeerId(null);
                SdkContext.getMainHandler().post(this::notifyRemoteShareEnded);
            }
        } else {
            CharacterState characterState = meeting.getCharacters().get(peerId);
            if (characterState != null) {
                characterState.removeStream(streamId);
            }
        }
    }

    @Override
    public void onCryptorStatusChanged(CryptorStatus status, String kind, String participantId) {
        // Below API 24 the per-participant cryptor status is not recorded; only the base handler
        // runs.
        if (Build.VERSION.SDK_INT < 24) {
            super.onCryptorStatusChanged(status, kind, participantId);
            return;
        }
        // The local participant is matched before the peers map; a status for an unknown id is
        // dropped, but super still runs.
        if (meeting.getLocalPeer().getParticipantId().equals(participantId)) {
            meeting.getLocalPeer().updateCryptorStatus(status, kind);
        } else {
            Participant peer = meeting.getPeers().get(participantId);
            if (peer != null) {
                peer.updateCryptorStatus(status, kind);
            }
        }
        super.onCryptorStatusChanged(status, kind, participantId);
    }

    /**
     * Only reports onPeerStopped with the id; unlike onParticipantLeft it leaves the peers map
     * untouched.
     */
    @Override
    public void onPeerLeft(String peerId) {
        SdkContext.getMainHandler().post(() -> notifyPeerLeft(peerId));
    }

    @Override
    public void onAudioStarted() {
        SdkContext.getMainHandler().post(this::notifyAudioStarted);
    }

    @Override
    public void onWhiteboardStarted(String url) {
        SdkContext.getMainHandler().post(() -> notifyWhiteboardStarted(url));
        SdkTracer.logEvent("Emitting `WHITE_BOARD_STARTED` Event", null);
    }

    @Override
    public void onWhiteboardStopped() {
        SdkContext.getMainHandler().post(this::notifyWhiteboardStopped);
        SdkTracer.logEvent("Emitting `WHITE_BOARD_STOPPED` Event", null);
    }

    /**
     * Reaches listeners as onRequestReceived, each with its own RequestResponseCallback bound to
     * scope.
     */
    @Override
    public void onMicRequested(String peerId, SpanScope scope) {
        SdkContext.getMainHandler().post(() -> notifyRequestReceived(peerId, scope));
    }

    /**
     * Reaches listeners as onResponseRequested, each getting a fresh MessageResponseCallback.
     */
    @Override
    public void onWebcamRequested(String peerId, SpanScope scope) {
        SdkContext.getMainHandler().post(() -> notifyResponseRequested(peerId, scope));
    }

    @Override
    public void onStatsReceived(MediaStats stats) {
        SdkContext.getMainHandler().post(() -> notifyStatsReceived(stats));
    }

    /**
     * Stores the mode as the RoomMode constant's name on the matching participant. A JSONException
     * from the payload is logged, and then no notification is posted.
     */
    @Override
    public void onPeerModeChanged(JSONObject data) {
        try {
            String peerId = data.getString("peerId");
            RoomMode newMode = RoomMode.valueOf(data.getString("mode"));
            if (peerId.equals(meeting.getLocalPeer().getParticipantId())) {
                meeting.getLocalPeer().setMode(newMode.toString());

            } else {
                // Update the participant object mode
                Participant participant = meeting.getPeers().get(peerId);
                if (participant != null) {
                    participant.setMode(newMode.toString());
                }
            }
            // Listeners get the original payload, not the parsed mode.
            SdkContext.getMainHandler().post(() -> notifyModeChanged(data));
        } catch (JSONException e) {
            SessionLogs.log("Error in onPeerModeChanged() \n " + e.getMessage(), "ERROR");
            e.printStackTrace();
        }
    }

    @Override
    public void onSpeakerChanged(String id) {
        SdkContext.getMainHandler().post(() -> notifySpeakerChanged(id));
    }

    @Override
    public void onReconnecting() {
        SdkContext.getMainHandler().post(this::notifyReconnecting);
    }

    /**
     * Treats every current session peer as stopped: every registered room listener, this relay
     * included, gets onParticipantLeft with reason UNKNOWN. Through this relay, each peer still in
     * the peers map is removed and reported as left, and other ids are skipped.
     */
    @Override
    public void onReconnected() {
        // Copied into a new list so the loop walks a fixed set; getValue() must hold a
        // SessionState or the cast throws.
        List<SessionPeer> peers =
                new ArrayList<>(((SessionState) meeting.getSessionState().getValue()).getPeers());
        for (SessionPeer peer : peers) {
            for (RoomListener roomListener : SdkContext.getRoomListeners()) {
                roomListener.onParticipantLeft(
                        peer.getPeerId(),
                        null,
                        LeaveReason.UNKNOWN);
            }
        }
    }

    /**
     * A permission request reaches listeners as onStatusChangedFor.
     */
    @Override
    public void onPermissionRequested(String permission) {
        SdkContext.getMainHandler().post(() -> notifyStatusChangedFor(permission));
    }

    @Override
    public void onError(String errorName) {
        SdkContext.getMainHandler().post(() -> notifyError(errorName));
    }

    @Override
    public void onError(JSONObject error) {
        SdkContext.getMainHandler().post(() -> notifyError(error));
    }

    /**
     * Room data changes reach listeners as onPeerDataUpdated.
     */
    @Override
    public void onRoomDataChanged(JSONObject data) {
        SdkContext.getMainHandler().post(() -> notifyPeerDataChangedRaw(data));
    }

    @Override
    public void onSessionDataChanged(JSONObject data) {
        SdkContext.getMainHandler().post(() -> notifySessionDataChanged(data));
    }

    /**
     * Delivers raw peer info through onPeerJoined; the Participant object and onPeerAdded come
     * from onParticipantJoined instead.
     */
    @Override
    public void onPeerInfoReceived(JSONObject peerInfo) {
        SdkContext.getMainHandler().post(() -> notifyPeerJoined(peerInfo));
    }

    @Override
    public void onRecordingData(JSONObject data) {
        SdkContext.getMainHandler().post(() -> notifyRecordingData(data));
    }

    @Override
    public void onRecordingStarted() {
        SdkContext.getMainHandler().post(this::notifyRecordingStarted);
    }

    @Override
    public void onRecordingStopped() {
        SdkContext.getMainHandler().post(this::notifyRecordingStopped);
    }

    @Override
    public void onStreamEnded() {
        SdkContext.getMainHandler().post(this::notifyStreamEnded);
    }

    @Override
    public void onPollStarted() {
        SdkContext.getMainHandler().post(this::notifyPollStarted);
    }

    @Override
    public void onPeerOpened(String peerId, String subscriptionTopic) {
        SdkContext.getMainHandler().post(() -> notifyPeerOpened(peerId, subscriptionTopic));
    }

    @Override
    public void onPeerClosed(String peerId, String subscriptionTopic) {
        SdkContext.getMainHandler().post(() -> notifyPeerClosed(peerId, subscriptionTopic));
    }

    @Override
    public void onMeetingUpdated(String meetingId, String recordingId) {
        SdkContext.getMainHandler().post(() -> notifyMeetingUpdated(meetingId, recordingId));
    }

    @Override
    public void onMuteChanged(String message, String participantId) {
        SdkContext.getMainHandler().post(() -> notifyMuteChanged(message, participantId));
    }

    @Override
    public void onStatusChanged(String message, String expected) {
        SdkContext.getMainHandler().post(() -> notifyStatusChanged(message, expected));
    }

    @Override
    public void onPeerMuted(String peerId) {
        SdkContext.getMainHandler().post(() -> notifyPeerMuted(peerId));
    }

    private void notifyPeerDataChangedRaw(JSONObject data) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerDataUpdated(data);
        }
    }

    private void notifySessionDataChanged(JSONObject data) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onSessionDataChanged(data);
        }
    }

    private void notifyMeetingStarted() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onMeetingStarted();

        }
    }

    /**
     * Each listener gets onLeft and then onLeftWithReason before the next listener is called.
     */
    private void notifyLeft(LeaveReason reason) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onLeft();
            listener.onLeftWithReason(reason);

        }
    }

    private void notifyPeerLeft(String peerId) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerStopped(peerId);
        }
    }

    /**
     * Same pattern for a departing participant: onPeerLeft, then onPeerLeftWithReason, per
     * listener.
     */
    private void notifyPeerLeft(Participant participant, LeaveReason reason) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerLeft(participant);
            listener.onPeerLeftWithReason(participant, reason);

        }
    }

    /**
     * This and the other share notify methods make the same call with the sharing id read when the
     * post runs. Example: a local share sets the id, then a remote share sets p3 before the first
     * post runs; both posts report p3.
     */
    private void notifyShareStarted() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onSharingPeerChanged(meeting.getSharingPeerId());
        }
    }

    private void notifyRemoteShareStarted() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onSharingPeerChanged(meeting.getSharingPeerId());
        }
    }

    private void notifyRemoteShareEnded() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onSharingPeerChanged(meeting.getSharingPeerId());
        }
    }

    private void notifyShareReset() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onSharingPeerChanged(meeting.getSharingPeerId());

        }
    }

    private void notifyAudioStarted() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onAudioStarted();
        }

    }

    private void notifyShareEnded() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onSharingPeerChanged(meeting.getSharingPeerId());
        }
    }

    private void notifyWhiteboardStarted(String url) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onWhiteboardStarted(url);
        }
    }

    private void notifyWhiteboardStopped() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onWhiteboardStopped();
        }
    }

    private void notifyPeerOpened(String peerId, String subscriptionTopic) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerOpened(peerId, subscriptionTopic);
        }

    }

    private void notifyPeerClosed(String peerId, String subscriptionTopic) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerClosed(peerId, subscriptionTopic);
        }
    }

    private void notifyPeerJoined(JSONObject peerInfo) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerJoined(peerInfo);
        }
    }

    private void notifyConnected() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onConnected();
        }

    }

    private void notifyDisconnected() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onDisconnected();

        }
    }

    private void notifyReconnecting() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onReconnecting();

        }
    }

    private void notifyRecordingStarted() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onRecordingStarted();
        }

    }

    private void notifyRecordingData(JSONObject data) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onRecordingData(data);
        }

    }

    private void notifyRecordingStopped() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onRecordingStopped();
        }

    }

    private void notifyStreamEnded() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onStreamEnded();
        }

    }

    private void notifyMeetingEnded() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onMeetingEnded();

        }
    }

    private void notifyMeetingUpdated(String meetingId, String recordingId) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onMeetingUpdated(meetingId, recordingId);

        }
    }

    /**
     * A new PeerDataCallback is built per listener, so listeners never share one callback object.
     */
    private void notifyCallRequested(String callId, String method, String characterData) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onCallRequested(
                    callId,
                    method,
                    characterData,
                    new PeerDataCallback(this, callId, method)
            );
        }
    }

    private void notifyStatsReceived(MediaStats mediaStats) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onStatsReceived(mediaStats);
        }
    }

    private void notifyMuteChanged(String message, String participantId) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onMuteChanged(message, participantId);
        }
    }

    private void notifyStatusChanged(String message, String expected) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onStatusChanged(message, expected);
        }
    }

    private void notifyError(String message) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onError(message);
        }

    }

    private void notifyError(JSONObject error) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onError(error);
        }
    }

    private void notifyMeetingStateChanged(ConnectionState state) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onMeetingStateChanged(state);
        }

    }

    private void notifyStatusChangedFor(String message) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onStatusChangedFor(message);
        }

    }

    private void notifySpeakerChanged(String id) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onSpeakerChanged(id);
        }
    }

    private void notifyModeChanged(JSONObject data) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onModeChanged(data);
        }

    }

    private void notifyPollStarted() {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPollStarted();
        }

    }

    private void notifyPeerMuted(String peerId) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerMuted(peerId);
        }

    }

    private void notifyPeerAdded(Participant peer) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onPeerAdded(peer);
        }

    }

    /**
     * Only MeetingListeners; stream listeners are reached through broadcastCharacterJoined.
     */
    private void notifyCharacterJoined(CharacterState characterState) {
        for (MeetingListener meetingListener : meeting.getListeners()) {
            meetingListener.onCharacterJoined(characterState);
        }
    }

    private void notifyCharacterLeft(CharacterState characterState) {
        for (MeetingListener meetingListener : meeting.getListeners()) {
            meetingListener.onCharacterLeft(characterState);
        }
    }

    private void notifyRequestReceived(String peerId, SpanScope scope) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onRequestReceived(peerId, new RequestResponseCallback(this, scope));
        }
    }

    private void notifyResponseRequested(String peerId, SpanScope scope) {
        for (MeetingListener listener : meeting.getListeners()) {
            listener.onResponseRequested(peerId, new MessageResponseCallback(this, scope));
        }
    }
}
