/*
 * Stand-in for the mediasoup client's Device (native code runs on devices only): loads the router's
 * RTP capabilities and creates the send and receive transports that use them.
 */
package io.github.crow_misia.mediasoup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    private JSONObject rtpCapabilities;

    public void load(String routerRtpCapabilities) {
        if (rtpCapabilities != null) {
            throw new IllegalStateException("already loaded");
        }
        try {
            rtpCapabilities = new JSONObject(routerRtpCapabilities);
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid routerRtpCapabilities", e);
        }
        MediasoupClient.log("load() | %d codecs", codecs().length());
    }

    public boolean isLoaded() {
        return rtpCapabilities != null;
    }

    public String getRtpCapabilities() {
        checkLoaded();
        return rtpCapabilities.toString();
    }

    /** True when the router offers a codec of that kind. */
    public boolean canProduce(String kind) {
        checkLoaded();
        JSONArray codecs = codecs();
        for (int i = 0; i < codecs.length(); i++) {
            if (codecs.optJSONObject(i).optString("mimeType").startsWith(kind + "/")) return true;
        }
        return false;
    }

    public SendTransport createSendTransport(SendTransport.Listener listener, String id, String iceParameters,
                                             String iceCandidates, String dtlsParameters) {
        checkLoaded();
        MediasoupClient.log("createSendTransport() | %s", id);
        return new SendTransport(listener, id, dtlsParameters, rtpCapabilities);
    }

    public RecvTransport createRecvTransport(RecvTransport.Listener listener, String id, String iceParameters,
                                             String iceCandidates, String dtlsParameters) {
        checkLoaded();
        MediasoupClient.log("createRecvTransport() | %s", id);
        return new RecvTransport(listener, id, dtlsParameters, rtpCapabilities);
    }

    public void dispose() {
        rtpCapabilities = null;
    }

    private JSONArray codecs() {
        JSONArray codecs = rtpCapabilities.optJSONArray("codecs");
        return codecs != null ? codecs : new JSONArray();
    }

    private void checkLoaded() {
        if (rtpCapabilities == null) {
            throw new IllegalStateException("not loaded");
        }
    }
}
