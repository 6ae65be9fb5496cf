/*
 * Wraps one call for app code. Public methods pass actions on to SdkContext.meeting. The
 * MeetingEventRelay built in a field initializer receives room events, updates this object's peer,
 * character and sharing state, and passes them to the registered MeetingListeners. Construction
 * first clears the global room-listener registry. It then registers, in order, the topic
 * dispatcher, the remote-handler dispatcher and the relay, so room listeners registered before a
 * new Meeting is created stop receiving events.
 */
package rtc.meeting;

import android.util.Log;

import character.CharacterListener;
import character.CharacterState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import listener.MeetingListener;
import listener.RemoteHandler;

import live.videosdk.rtc.android.lib.LeaveReason;

import pubsub.PublishOptions;

import app.events.DeviceManager;
import app.events.PubSubMessage;
import app.events.RoomListener;
import room.RoomOptions;

import kotlinx.coroutines.flow.StateFlow;

/** User-facing facade for one call. Owns participant maps, listener fan-out, and RPC plumbing. */
public class Meeting {

    private final String meetingId;
    private final Participant localPeer;

    /**
     * Keyed by participant id and written by the relay outside its main-handler posts; the
     * concurrent map lets public reads such as getPeersSnapshot run alongside those writes.
     */
    private final Map<String, Participant> peers = new ConcurrentHashMap<>();
    /**
     * Characters keyed by id: the relay adds an entry on join, keeps the existing entry on a
     * repeated join, and removes it on leave.
     */
    private final Map<String, CharacterState> characters = new ConcurrentHashMap<>();
    /**
     * Id of the participant currently sharing, or null; set and cleared by the relay and read by
     * its share notifications when they run, not when they are posted.
     */
    private String sharingPeerId;

    /**
     * Plain list that every relay notify loop iterates on the main handler; duplicates are kept,
     * so a listener added twice receives each event twice, and changing the list from inside a
     * callback makes that loop's iterator throw ConcurrentModificationException.
     */
    private final List<MeetingListener> listeners = new ArrayList<>();
    /**
     * Overrides nothing, so when the relay broadcasts character joins and leaves to stream
     * listeners this entry only runs CharacterListener's inherited behaviour.
     */
    private final CharacterListener emptyListener =
            new CharacterListener() {
            };
    /**
     * Created during field initialization, before the constructor body runs, so it already holds
     * this Meeting when the constructor registers it.
     */
    private final RoomListener eventRelay = new MeetingEventRelay(this);

    private List<String> mediaKinds = Arrays.asList(
            "audio",
            "video",
            "share"
    );

    /**
     * Captured once from the media session; the relay reads its current value on reconnect to list
     * the session's peers.
     */
    private final StateFlow sessionState;
    private final StateFlow roomState;
    public TopicSubscriptions topicSubscriptions;
    private RemoteHandlerRegistry remoteHandlers;

    public Meeting(String meetingId, Participant localPeer) {
        this.meetingId = meetingId;
        this.localPeer = localPeer;
        this.sessionState = SdkContext.mediaSession.getSessionState();
        this.roomState = SdkContext.mediaSession.getRoomState();

        // Order matters: the global room-listener list is cleared first, and the two helper
        // objects register their own room listeners in their instance initializers, so creating
        // them after the clear keeps their registrations.
        try {
            SdkContext.getRoomListeners().clear();
            listeners.clear();
            topicSubscriptions = new TopicSubscriptions();
            remoteHandlers = new RemoteHandlerRegistry();
            SdkContext.addRoomListener(eventRelay);
            SdkContext.addStreamListener(emptyListener);
        } catch (Exception e) {
            Log.e("TAG", "Meeting: " + e.getMessage());
        }

    }

    String getSharingPeerId() {
        return sharingPeerId;
    }

    Map<String, CharacterState> getCharacters() {
        return characters;
    }

    List<MeetingListener> getListeners() {
        return listeners;
    }

    Map<String, Participant> getPeers() {
        return peers;
    }

    StateFlow getSessionState() {
        return sessionState;
    }

    void setSharingPeerId(String sharingPeerId) {
        this.sharingPeerId = sharingPeerId;
    }

    /**
     * Null is rejected with a log entry instead of an exception; there is no duplicate check.
     */
    public void addListener(MeetingListener listener) {
        if (listener != null) {
            listeners.add(listener);
        } else {
            Log.e("Meeting", "Not able to add Listener because it is null");
        }
    }

    public void joinWithOptions(RoomOptions.JoinOptions options) {
        SdkContext.meeting.join(options, null);
    }

    public void changeName(String participantName) {
        SdkContext.meeting.changeName(participantName);
    }

    public void toggleAudio() {
        SdkContext.meeting.toggleAudio();
    }

    public void toggleVideo() {
        SdkContext.meeting.toggleVideo(null, null);
    }

    public void toggleShare() {
        SdkContext.meeting.toggleShare(null, null);
    }

    public Participant getLocalPeer() {
        return localPeer;
    }

    /**
     * Shallow copy: later joins and leaves don't change it, but the Participant objects are the
     * same instances the relay updates.
     */
    public Map<String, Participant> getPeersSnapshot() {
        return new HashMap<>(peers);
    }

    public void endSession() {
        SdkContext.meeting.endSession();
    }

    public void leave() {
        SdkContext.meeting.leave(null, LeaveReason.MANUAL_LEAVE_CALLED);

    }

    public void stopStreams() {
        SdkContext.meeting.stopStreams(null, null);

    }

    /**
     * Clears only MeetingListeners; the room and stream listeners registered in the constructor
     * stay registered.
     */
    public void removeAllListeners() {
        listeners.clear();

    }

    /**
     * Same call as setMediaConfig, but with a null config.
     */
    public void closeChannels() {
        SdkContext.meeting.setMediaConfig(null, null);
    }

    public void setMediaConfig(MediaConfig mediaConfig) {
        SdkContext.meeting.setMediaConfig(mediaConfig, null);
    }

    public void changeMode(String mode) {
        SdkContext.meeting.changeMode(mode);
    }

    public void changeWebcam() {
        SdkContext.meeting.changeWebcam();
    }

    public void changeMic(DeviceManager.Device device) {
        RtcKit.deviceManager.setDevice(device);
    }

    public void enableWebcam() {
        SdkContext.meeting.enableWebcam();
    }

    public void disableWebcam() {
        SdkContext.meeting.disableWebcam();
    }

    public void unmuteMic() {
        SdkContext.meeting.enableMic(null);
    }

    public void unmuteMic(LocalTrack customTrack) {
        SdkContext.meeting.enableMic(customTrack);
    }

    public void muteMic() {
        SdkContext.meeting.disableMic();
    }

    /**
     * Keeps, per topic, the handlers registered through this meeting and wraps the session's
     * subscribe and unsubscribe around them; incoming pub/sub messages go to their topic's
     * handlers on the main handler.
     */
    public class TopicSubscriptions {
        private final Map<String, List<RemoteHandler>> subscriptions = new HashMap<>();

        public void subscribe(String topic, RemoteHandler handler) {
            if (!subscriptions.containsKey(topic)) {
                subscriptions.put(topic, new ArrayList<>());
            }

            List<RemoteHandler> handlers = subscriptions.get(topic);
            // A handler already on the topic returns before the remote subscribe, so each
            // topic-handler pair is subscribed once; a second distinct handler on the same topic
            // still makes another subscribe call.
            if (handlers.contains(handler)) {
                return;
            }
            SdkContext.meeting.subscribe(topic, handler);

            handlers = subscriptions.get(topic);
            if (handlers != null) {
                handlers.add(handler);
                subscriptions.put(topic, handlers);
            }
        }

        public void unsubscribe(String topic, RemoteHandler handler) {
            if (!subscriptions.containsKey(topic)) {
                return;
            }
            List<RemoteHandler> handlers = subscriptions.get(topic);
            if (handlers != null) {
                handlers.remove(handler);
                subscriptions.put(topic, handlers);
                // The remote unsubscribe happens only when the last handler leaves; the empty list
                // stays in the map, so removing anything from it later repeats the unsubscribe.
                if (handlers.isEmpty()) {
                    SdkContext.meeting.unsubscribe(topic);
                }
            }
        }

        public void publishMessage(String topic, String message, PublishOptions options) {
            // options must not be null, since build() is called on it here.
            SdkContext.meeting.publish(topic, message, null, options.build());
        }

        {
            SdkContext.addRoomListener(new RoomListener() {
                @Override
                public void onMessageReceived(PubSubMessage pubSubMsg) {
                    SdkContext.getMainHandler().post(() -> {
                        // The list is looked up when the post runs, so handlers removed in between
                        // are skipped; topics never subscribed here are ignored.
                        List<RemoteHandler> handlers = subscriptions.get(pubSubMsg.getTopic());
                        if (handlers == null) return;

                        for (RemoteHandler messageHandler :
                                handlers) {
                            messageHandler.onMessage(pubSubMsg);
                        }
                    });
                }
            });
        }
    }

    private class RemoteHandlerRegistry {
        /**
         * Handler lists keyed by request id, read only inside main-handler posts.
         */
        private final Map<String, List<Object>> handlers = new HashMap<>();

        {
            SdkContext.addRoomListener(new RoomListener() {
                @Override
                public void onDataReceived(String requestId, String message, String fromPeerId) {
                    Participant responseReceivedPeer = null;
                    // The sender resolves to the local participant first, then to a known peer,
                    // and otherwise stays null.
                    if (getLocalPeer().getParticipantId().equals(fromPeerId)) {
                        responseReceivedPeer = getLocalPeer();
                    } else if (peers.containsKey(fromPeerId)) {
                        responseReceivedPeer = peers.get(fromPeerId);
                    }
                    SdkContext.getMainHandler().post(() -> {
                        List<Object> messageHandlers = handlers.get(requestId);
                        if (messageHandlers == null) return;

                        // Registered handlers cannot be dispatched; any entry ends in an exception.
                        Iterator<Object> iterator = new ArrayList<>(messageHandlers).iterator();
                        if (iterator.hasNext()) {
                            iterator.next();
                            throw null;
                        }
                    });
                }
            });
        }
    }

}
