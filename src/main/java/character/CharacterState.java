/*
 * A character in the room: its id and data, and the streams consumed from it keyed by stream id.
 */
package character;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rtc.meeting.ParticipantStream;

public class CharacterState {
    public final String id;
    public final JSONObject data;
    public final Map<String, ParticipantStream> streams = new ConcurrentHashMap<>();

    public CharacterState(JSONObject data) {
        this.id = data.optString("id");
        this.data = data;
    }

    public void addStream(ParticipantStream stream) {
        streams.put(stream.getStreamId(), stream);
    }

    public void removeStream(String streamId) {
        streams.remove(streamId);
    }
}
