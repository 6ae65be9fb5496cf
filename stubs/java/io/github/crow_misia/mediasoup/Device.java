/*
 * Stand-in for the mediasoup client's Device (native code runs on devices only): loads the router's
 * RTP capabilities and creates the send and receive transports that use them.
 */
package io.github.crow_misia.mediasoup;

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
        MediasoupClient.log("load()");
    }

    /**
     * iceParameters and iceCandidates are ignored by both create methods, unlike the library,
     * whose transports use them for ICE.
     */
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

    private void checkLoaded() {
        if (rtpCapabilities == null) {
            throw new IllegalStateException("not loaded");
        }
    }
}
