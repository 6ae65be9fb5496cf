package co.classplus.app.data.model.antmedia;

import androidx.annotation.Nullable;

public class RoomParticipants {
    private final String name;
    private final String hmsUniqueID;
    private final String connectionID;
    private final int uniqueID;
    private final int userType;
    private final String participantImage;
    private boolean muted = true;

    public RoomParticipants(String name, String hmsUniqueID, String connectionID, int uniqueID, int userType, String participantImage) {
        this.name = name;
        this.hmsUniqueID = hmsUniqueID;
        this.connectionID = connectionID;
        this.uniqueID = uniqueID;
        this.userType = userType;
        this.participantImage = participantImage;
    }

    public String getName() { return name; }

    public String getHmsUniqueID() { return hmsUniqueID; }

    public String getConnectionID() { return connectionID; }

    public int getUniqueID() { return uniqueID; }

    public int getUserType() { return userType; }

    @Nullable
    public String getParticipantImage() { return participantImage; }

    public boolean isMuted() { return muted; }

    public void setMuted(boolean muted) { this.muted = muted; }
}
