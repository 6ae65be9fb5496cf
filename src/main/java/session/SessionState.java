/*
 * Immutable snapshot of the session's remote peers; the room replaces it on every change.
 */
package session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionState {
    public final List<SessionPeer> peers;

    public SessionState(List<SessionPeer> peers) {
        this.peers = Collections.unmodifiableList(new ArrayList<>(peers));
    }

    public List<SessionPeer> getPeers() {
        return peers;
    }
}
