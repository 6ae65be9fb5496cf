package rtcstore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import co.classplus.app.data.model.antmedia.RoomParticipants;

/** The participants of the running session, as the screen learns them from peer events. */
public class RtcSessionStore {
    private static final RtcSessionStore INSTANCE = new RtcSessionStore();

    private final List<RoomParticipants> allParticipants = new CopyOnWriteArrayList<>();

    public static RtcSessionStore getInstance() {
        return INSTANCE;
    }

    public List<RoomParticipants> getAllParticipants() {
        return allParticipants;
    }
}
