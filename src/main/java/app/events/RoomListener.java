/*
 * Declares the room, peer, media, messaging and recording callbacks as no-op methods in one
 * abstract class. A subclass overrides only the events it needs, and every other call falls
 * through to an empty body and is ignored. Because the base bodies do nothing, an override need
 * not call super, and a callback added here does not break existing subclasses.
 */
package app.events;

import app.crypto.CryptorStatus;
import org.json.JSONObject;

import app.telemetry.SpanScope;
import io.opentelemetry.api.trace.Span;
import stats.MediaStats;

import io.github.crow_misia.mediasoup.Consumer;
import io.github.crow_misia.mediasoup.Producer;

import live.videosdk.rtc.android.lib.LeaveReason;

public abstract class RoomListener {

	public void onPeerLeft(String leftPeerId) {
	}

	public void onRoomLeft(LeaveReason reason) {
	}

	public void onRoomStateChanged(ConnectionState connectionState) {
	}

	public void onMicRequested(String peerId, SpanScope span) {
	}

	/**
	 * Tracing arrives as a Span here and in onParticipantLeft, while onMicRequested and
	 * onWebcamRequested receive a SpanScope instead.
	 */
	public void onPeerStreamAdded(String id, JSONObject stream, Span span) {
	}

	public void onPeerModeChanged(JSONObject data) {
	}

	public void onParticipantLeft(String peerId, Span span, LeaveReason reason) {
	}

	public void onPeerMuted(String peerId) {
	}

	/**
	 * Hands over the mediasoup Producer object itself rather than an id, so an override can work
	 * with it directly; onConsumerAdded does the same for a Consumer alongside its ids.
	 */
	public void onProducerCreated(Producer producer) {
	}

	public void onProducerClosed(String producerId) {
	}

	/**
	 * When the message was built by PubSubMessage.fromJson, a timestamp of 0 means its timestamp
	 * text failed to parse.
	 */
	public void onMessageReceived(PubSubMessage message) {
	}

	public void onPeerDataChanged(String callId, String method, String data) {
	}

	public void onRoomJoined() {
	}

	public void onSpeakerChanged(String activeSpeakerId) {
	}

	public void onReconnecting() {
	}

	public void onReconnected() {
	}

	public void onError(String data) {
	}

	public void onPeerUnmuted(JSONObject peer) {
	}

	public void onStatsReceived(MediaStats stats) {
	}

	public void onWebcamRequested(String peerId, SpanScope span) {
	}

	public void onPermissionRequested(String data) {
	}

	public void onAudioStarted() {
	}

	public void onLeaving() {
	}

	public void onPeerAdded(String peerId, JSONObject data) {
	}

	public void onPeerRemoved(String peerId) {
	}

	public void onConsumerAdded(String consumerId, String peerId, Consumer consumer) {
	}

	public void onProducerPaused(String producerId, String kind) {
	}

	public void onProducerResumed(String producerId, String kind) {
	}

	public void onConsumerPaused(String consumerId, String kind) {
	}

	public void onTrackReceived(CryptorStatus cryptorStatus, String string, String action) {
	}

	public void onConsumerResumed(String consumerId, String kind) {
	}

	public void onDataReceived(String requestId, String message, String fromPeerId) {
	}

	public void onPeerSpeaking(JSONObject metaData) {
	}

	public void onRoomReady() {

	}

	public void onRoomClosed() {
	}

	public void onReconnectFailed() {
	}

	public void onAudioMuted() {

	}

	public void onPeerKicked(JSONObject kickedPeer) {

	}

	public void onVideoStarted() {
	}

	public void onVideoStopped() {

	}

	public void onScreenShareStarted(String presenterId) {

	}

	public void onScreenShareStopped() {

	}

	public void onPeerHandRaised(String peerId, String newVal) {

	}

	public void onPeerReactionSent(String peerId, String reaction, String reactionData) {

	}

	public void onChatMessageSent(String message, String senderName) {

	}

	public void onRecordingStarted() {
	}

	public void onRecordingStopped() {
	}

	public void onLocalMuteChanged() {
	}

	public void onError(JSONObject error) {
	}

	public void onMeetingEnded() {
	}

	public void onConnected() {
	}

	public void onParticipantJoined(String peerId, JSONObject data, Span span) {
	}

	public void onCharacterJoined(String characterId, JSONObject data) {
	}

	public void onCharacterLeft(String characterId) {
	}

	public void onConsumerCreated(String peerId, String producerId, Consumer consumer) {
	}

	public void onConsumerClosed(String peerId, String streamId) {
	}

	public void onCryptorStatusChanged(CryptorStatus status, String kind, String participantId) {
	}

	public void onWhiteboardStarted(String url) {
	}

	public void onWhiteboardStopped() {
	}

	public void onRoomDataChanged(JSONObject data) {
	}

	public void onSessionDataChanged(JSONObject data) {
	}

	public void onPeerInfoReceived(JSONObject peerInfo) {
	}

	public void onRecordingData(JSONObject data) {
	}

	public void onStreamEnded() {
	}

	public void onPollStarted() {
	}

	public void onPeerOpened(String peerId, String topic) {
	}

	public void onPeerClosed(String peerId, String topic) {
	}

	public void onMeetingUpdated(String meetingId, String recordingId) {
	}

	public void onMuteChanged(String message, String participantId) {
	}

	public void onStatusChanged(String message, String expected) {
	}

}
