/*
 * Stats of one peer's streams as the room collected them.
 */
package stats;

import org.json.JSONObject;

public class MediaStats {
    public final String peerId;
    public final JSONObject stats;

    public MediaStats(String peerId, JSONObject stats) {
        this.peerId = peerId;
        this.stats = stats;
    }
}
