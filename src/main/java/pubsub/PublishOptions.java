/*
 * Options of one pub/sub publish: whether the server persists the message, and the peers it is
 * sent to when not to every subscriber.
 */
package pubsub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishOptions {
    private boolean persist;
    private List<String> sendOnly;

    public PublishOptions setPersist(boolean persist) {
        this.persist = persist;
        return this;
    }

    public PublishOptions setSendOnly(List<String> peerIds) {
        this.sendOnly = peerIds;
        return this;
    }

    public JSONObject build() {
        JSONObject options = new JSONObject();
        try {
            options.put("persist", persist);
            if (sendOnly != null) {
                options.put("sendOnly", new JSONArray(sendOnly));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return options;
    }
}
