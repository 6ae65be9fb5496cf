/*
 * Receives a meeting's events from MeetingEventRelay on the main thread. Every callback is a no-op,
 * so a subclass overrides only the events it needs.
 */
package listener;

import org.json.JSONObject;

import app.events.ConnectionState;
import character.CharacterState;
import live.videosdk.rtc.android.lib.LeaveReason;
import rtc.meeting.Participant;
import stats.MediaStats;

/**
 * No method is abstract, yet the class is, so it is used only through a subclass; an anonymous one
 * that overrides nothing compiles.
 */
public abstract class MeetingListener {

    public void onMeetingStarted() {
    }

    public void onMeetingEnded() {
    }

    public void onMeetingUpdated(String meetingId, String recordingId) {
    }

    public void onLeft() {
    }

    /**
     * A separate method from onLeft; an override of one does not receive calls made to the other.
     */
    public void onLeftWithReason(LeaveReason reason) {
    }

    public void onPeerAdded(Participant participant) {
    }

    public void onPeerLeft(Participant participant) {
    }

    /**
     * Distinct from onPeerLeft; a subclass needing both cases overrides both.
     */
    public void onPeerLeftWithReason(Participant participant, LeaveReason reason) {
    }

    public void onPeerStopped(String peerId) {
    }

    /**
     * Gets the joined peer as raw JSON, while onPeerAdded gets a Participant.
     */
    public void onPeerJoined(JSONObject peerInfo) {
    }

    public void onPeerDataUpdated(JSONObject data) {
    }

    public void onSessionDataChanged(JSONObject data) {
    }

    public void onPeerOpened(String peerId, String topic) {
    }

    public void onPeerClosed(String peerId, String topic) {
    }

    public void onPeerMuted(String peerId) {
    }

    public void onSharingPeerChanged(String peerId) {
    }

    public void onAudioStarted() {
    }

    public void onWhiteboardStarted(String url) {
    }

    public void onWhiteboardStopped() {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onReconnecting() {
    }

    public void onRecordingStarted() {
    }

    public void onRecordingData(JSONObject data) {
    }

    public void onRecordingStopped() {
    }

    public void onStreamEnded() {
    }

    public void onPollStarted() {
    }

    /**
     * PeerDataHandler, like RequestResponseHandler and MessageResponseHandler, declares no
     * members, so this type offers an override no reply method.
     */
    public void onCallRequested(String callId, String method, String data, PeerDataHandler handler) {
    }

    /**
     * MediaStats pairs the peer id with that peer's stats as raw JSON.
     */
    public void onStatsReceived(MediaStats stats) {
    }

    public void onMuteChanged(String message, String participantId) {
    }

    public void onStatusChanged(String message, String expected) {
    }

    public void onStatusChangedFor(String message) {
    }

    /**
     * Overload of the JSONObject onError below; overriding one does not catch calls made to the
     * other.
     */
    public void onError(String message) {
    }

    /**
     * Gets the state as one value, separate from onConnected, onDisconnected and onReconnecting.
     */
    public void onMeetingStateChanged(ConnectionState state) {
    }

    /**
     * Error records such as 3002, 3003, 3004 and 3007, with code, type and message.
     */
    public void onError(JSONObject error) {
    }

    public void onSpeakerChanged(String peerId) {
    }

    public void onModeChanged(JSONObject data) {
    }

    public void onCharacterJoined(CharacterState characterState) {
    }

    public void onCharacterLeft(CharacterState characterState) {
    }

    public void onRequestReceived(String peerId, RequestResponseHandler handler) {
    }

    public void onResponseRequested(String peerId, MessageResponseHandler handler) {
    }
}
