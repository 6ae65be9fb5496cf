/*
 * Models one meeting member, local or remote, with identity, mode, metadata, a permissions object
 * and its media streams keyed by stream id. Stream changes update the map at once and are reported
 * to registered ParticipantListener objects through tasks posted to SdkContext's main-thread
 * handler, so callbacks always run on the main looper. Stats getters go through the shared
 * SdkContext.meeting.
 */
package rtc.meeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.crypto.CryptorStatus;
import app.events.JsonUtil;
import app.events.RoomListener;
import listener.ParticipantListener;
import org.json.JSONArray;
import org.json.JSONObject;

import session.SessionLogs;
import timber.log.Timber;

public class Participant {
  public final String participantId;
  public final String displayName;
  public final boolean local;
  public String quality = "high";
  public JSONObject metaData;
  /**
   * Both constructors set cam and share to false on this object.
   */
  public JSONObject permissions = new JSONObject();
  /**
   * Keyed by getStreamId(); adding a stream with an existing id replaces the old one without any
   * removed event.
   */
  public final Map<String, ParticipantStream> streams = new HashMap<>();
  public String mode;
  public final List<ParticipantListener> listeners = new ArrayList<>();

  /**
   * Forwards every producer and consumer pause event of the room to this participant's listeners
   * without filtering by id; the listener list is read when the posted task runs, not when the
   * event arrives.
   */
  public final RoomListener eventRelay =
      new RoomListener() {
        @Override
        public void onProducerPaused(String producerId, String producerType) {
          SdkContext.getMainHandler()
              .post(
                  () -> {
                    for (ParticipantListener listener : listeners) {
                      listener.onProducerPaused(producerId, producerType);
                    }
                  });
        }

        @Override
        public void onConsumerPaused(String consumerId, String consumerType) {
          SdkContext.getMainHandler()
              .post(
                  () -> {
                    for (ParticipantListener listener : listeners) {
                      listener.onConsumerPaused(consumerId, consumerType);
                    }
                  });
        }
      };

  /** Observe participant-specific events */
  public void addListener(ParticipantListener listener) {
    listeners.add(listener);
  }

  /**
   * local is always false here, and eventRelay is not registered, so participants built this way
   * get no pause callbacks.
   */
  public Participant(JSONObject data) {
    this.participantId = data.optString("id");
    this.displayName = data.optString("displayName");
    this.local = false;
    this.mode = data.optString("mode");
    JsonUtil.put(this.permissions, "cam", false);
    JsonUtil.put(this.permissions, "share", false);
    this.metaData = data.optJSONObject("metaData");
  }
  /**
   * Registers eventRelay in SdkContext's room listeners; nothing here removes it, so every
   * instance built this way stays registered.
   */
  public Participant(
      String participantId,
      String displayName,
      boolean local,
      String mode,
      JSONObject metaData) {
    this.participantId = participantId;
    this.displayName = displayName;
    this.local = local;
    this.mode = mode;
    JsonUtil.put(this.permissions, "cam", false);
    JsonUtil.put(this.permissions, "share", false);
    this.metaData = metaData;
    SdkContext.addRoomListener(eventRelay);
  }

  /**
   * Because the map changes before the posted callback runs, a listener reading getStreams() in
   * onStreamAdded already sees the new stream.
   */
  void addStream(ParticipantStream participantStream) {
    this.streams.put(participantStream.getStreamId(), participantStream);

    SdkContext.getMainHandler()
        .post(
            () -> {
              notifyStreamAdded(participantStream);
            });
  }

  /**
   * Unknown ids return null and post nothing; otherwise onStreamRemoved follows asynchronously on
   * the main thread.
   */
  ParticipantStream removeStream(String streamId) {
    ParticipantStream stream = this.streams.get(streamId);
    if (stream == null) return null;
    this.streams.remove(streamId);
    SdkContext.getMainHandler().post(() -> notifyStreamRemoved(stream));
    return stream;
  }

  /**
   * Only posts a task; matching against the streams map happens later in notifyStreamEvent, on the
   * main thread.
   */
  public void dispatchStreamEvent(CryptorStatus cryptorStatus, String kind) {
    SdkContext.getMainHandler()
        .post(
            () -> {
              notifyStreamEvent(kind, cryptorStatus);
            });
  }

  /** Reports a cryptor status to the listeners of this participant's streams of that kind. */
  void updateCryptorStatus(CryptorStatus cryptorStatus, String kind) {
    dispatchStreamEvent(cryptorStatus, kind);
  }

  public final void notifyStreamAdded(ParticipantStream stream) {
    for (ParticipantListener listener : listeners) {
      listener.onStreamAdded(stream);
    }
  }

  public final void notifyStreamRemoved(ParticipantStream stream) {
    for (ParticipantListener listener : listeners) {
      listener.onStreamRemoved(stream);
    }
  }

  /**
   * Calls onStreamStateChanged once per listener per stream whose getStreamType() equals the
   * kind argument; two listeners and one matching stream give two calls, and no match gives
   * none.
   */
  public final void notifyStreamEvent(String kind, CryptorStatus cryptorStatus) {
    for (ParticipantListener listener : listeners) {
      for (ParticipantStream participantStream : streams.values()) {
        if (participantStream.getStreamType().equals(kind)) {
          listener.onStreamStateChanged(cryptorStatus, participantStream);
        }
      }
    }
  }

  public void clearListeners() {
    listeners.clear();
  }

  public void removeListener(ParticipantListener listener) {
    listeners.remove(listener);
  }

  /**
   * Returns null when nothing matches or any exception is thrown, including an unset
   * SdkContext.meeting. A remote participant reports the first stream whose type is audio in any
   * letter case; HashMap order decides which one if several match.
   */
  public JSONObject getAudioStats() {
    JSONObject audioStats = null;
    try {
      if (isLocal()) {
        audioStats = SdkContext.meeting.getAudioStats();
      } else {
        // remote
        for (Map.Entry<String, ParticipantStream> mapElement : this.streams.entrySet()) {
          if (mapElement.getValue()
              .getStreamType()
              .equalsIgnoreCase("audio")) {
            audioStats = SdkContext.meeting.getStatsFor(mapElement.getKey());
            break;
          }
        }
      }
    } catch (Exception e) {
      SessionLogs.log("Error in getAudioStats() \n " + e.getMessage(), "DEBUG");
      e.printStackTrace();
    }
    return audioStats;
  }

  /**
   * Uses the same selection as getAudioStats for video; the remote per-stream result is passed to
   * put on a new JSONArray before returning.
   */
  public JSONArray getVideoStats() {
    JSONArray videoStats = null;
    try {
      if (isLocal()) {
        videoStats = SdkContext.meeting.getVideoStats();
      } else {
        // remote
        for (Map.Entry<String, ParticipantStream> mapElement : this.streams.entrySet()) {
          if (mapElement.getValue()
              .getStreamType()
              .equalsIgnoreCase("video")) {
            JSONObject stats = SdkContext.meeting.getStatsFor(mapElement.getKey());
            videoStats = new JSONArray();
            videoStats.put(stats);
            break;
          }
        }
      }
    } catch (Exception e) {
      SessionLogs.log("Error in getVideoStats() \n " + e.getMessage(), "DEBUG");
      e.printStackTrace();
    }
    return videoStats;
  }

  /**
   * This method returns whether the Participant object belongs to self Participant or not.
   *
   * @return The boolean of local
   */
  public boolean isLocal() {
    return local;
  }

  /**
   * This method returns participantId.
   *
   * @return the participantId of Participant
   */
  public String getParticipantId() {
    return participantId;
  }

  /**
   * This method returns display name of Participant.
   *
   * @return the name of Participant
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * This method returns meta data of Participant.
   *
   * @return the metaData of Participant
   */
  public JSONObject getMetaData() {
    return metaData;
  }

  /**
   * This method returns the current mode of participant
   *
   * @return mode
   */
  public String getMode() {
    Timber.d("get Mode");
    return mode;
  }

  /**
   * It will return quality of video provided by Participant.
   *
   * @return The quality is a String
   */
  public String getQuality() {
    return quality;
  }

  /**
   * Returns the field itself, so edits made through it bypass addStream and removeStream and
   * notify no listener.
   */
  public Map getStreams() {
    return streams;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }
}
