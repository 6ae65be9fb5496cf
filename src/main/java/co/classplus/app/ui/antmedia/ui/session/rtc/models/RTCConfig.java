/*
 * Carries the join settings for a live session as an immutable value: the constructor sets each of
 * the nine fields once, and every getter only reads one back. Nothing is validated, so null
 * strings are stored and returned as given.
 */
package co.classplus.app.ui.antmedia.ui.session.rtc.models;

/** What a live session joins with: the room, who joins and how. cameraFacing is 0 for front, 1 for back. */
public class RTCConfig {
    private final String roomId;
    private final String participantId;
    private final String userId;
    private final String userName;
    private final String userRole;
    private final boolean zeroLagEnabled;
    /**
     * Boxed, unlike the three boolean flags, so it can hold null; assigning getCameraFacing() to
     * an int then throws NullPointerException on unboxing.
     */
    private final Integer cameraFacing;
    private final boolean camEnabled;
    private final boolean micEnabled;

    /**
     * Five String parameters come in a row, so swapping two of them still compiles but stores, for
     * example, a participant id as the room id.
     */
    public RTCConfig(String roomId, String participantId, String userId, String userName, String userRole,
                     boolean zeroLagEnabled, Integer cameraFacing, boolean camEnabled, boolean micEnabled) {
        this.roomId = roomId;
        this.participantId = participantId;
        this.userId = userId;
        this.userName = userName;
        this.userRole = userRole;
        this.zeroLagEnabled = zeroLagEnabled;
        this.cameraFacing = cameraFacing;
        this.camEnabled = camEnabled;
        this.micEnabled = micEnabled;
    }

    public String getRoomId() { return roomId; }

    public String getParticipantId() { return participantId; }

    public String getUserId() { return userId; }

    public String getUserName() { return userName; }

    public String getUserRole() { return userRole; }

    public boolean getZeroLagEnabled() { return zeroLagEnabled; }

    public Integer getCameraFacing() { return cameraFacing; }

    public boolean getCamEnabled() { return camEnabled; }

    public boolean getMicEnabled() { return micEnabled; }
}
