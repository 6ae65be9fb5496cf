/*
 * One remote peer of the session as the signaling server reported it.
 */
package session;

public class SessionPeer {
    public final String peerId;
    public final String displayName;
    public final String mode;

    public SessionPeer(String peerId, String displayName, String mode) {
        this.peerId = peerId;
        this.displayName = displayName;
        this.mode = mode;
    }

    public String getPeerId() {
        return peerId;
    }
}
