/*
 * Stand-in for the mediasoup client's SendTransport (native code runs on devices only): produce
 * builds the RTP parameters from the router's codec and header extensions for the track's kind,
 * asks the listener's onProduce for the producer id, and builds the Producer from it.
 */
package io.github.crow_misia.mediasoup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;

public class SendTransport extends Transport {
    public interface Listener extends Transport.Listener {
        String onProduce(Transport transport, String kind, String rtpParameters, String appData);

        String onProduceData(Transport transport, String sctpStreamParameters, String label, String protocol, String appData);
    }

    private final Listener listener;
    private final Map<String, Producer> producers = new ConcurrentHashMap<>();
    private int nextMid;

    SendTransport(Listener listener, String id, String dtlsParameters, JSONObject rtpCapabilities) {
        super(listener, id, dtlsParameters, rtpCapabilities);
        this.listener = listener;
    }

    /**
     * codec, when given, is a codec capability whose mimeType picks the router codec; otherwise the
     * router's first codec of the track's kind is used. codecOptions are added to its parameters.
     */
    public Producer produce(Producer.Listener producerListener, MediaStreamTrack track, List<RtpParameters.Encoding> encodings,
                            String codecOptions, String codec, String appData) {
        checkNotClosed();
        // Only a null track is rejected here; the library also rejects a track whose state is
        // ended.
        if (track == null) throw new IllegalArgumentException("missing track");
        String kind = track.kind();
        String producerAppData = appData != null ? appData : "{}";
        JSONObject rtpParameters;
        try {
            rtpParameters = rtpParameters(kind, encodings, codecOptions, codec);
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid codec or codecOptions", e);
        }
        connectOnce();
        // The parameters are built from the router's capabilities; the library takes them from the
        // local SDP offer of its peer connection before calling onProduce.
        String producerId = listener.onProduce(this, kind, rtpParameters.toString(), producerAppData);
        if (producerId == null || producerId.isEmpty()) {
            throw new IllegalStateException("produce() | no producer id");
        }
        MediasoupClient.log("produce() | %s %s", kind, producerId);
        Producer producer = new Producer(this, producerListener, producerId, track, rtpParameters, producerAppData);
        producers.put(producerId, producer);
        return producer;
    }

    void removeProducer(Producer producer) {
        producers.remove(producer.getId());
    }

    @Override
    void onClosed() {
        for (Producer producer : producers.values()) {
            producer.transportClosed();
        }
        producers.clear();
    }

    private JSONObject rtpParameters(String kind, List<RtpParameters.Encoding> encodings, String codecOptions, String codec) throws JSONException {
        String wanted = codec != null ? new JSONObject(codec).optString("mimeType") : null;
        JSONObject routerCodec = null;
        JSONArray codecs = rtpCapabilities.optJSONArray("codecs");
        for (int i = 0; codecs != null && i < codecs.length() && routerCodec == null; i++) {
            JSONObject candidate = codecs.getJSONObject(i);
            String mimeType = candidate.optString("mimeType");
            boolean matches = wanted != null ? mimeType.equalsIgnoreCase(wanted)
                    : mimeType.startsWith(kind + "/") && !mimeType.endsWith("/rtx");
            if (matches) routerCodec = candidate;
        }
        if (routerCodec == null) {
            throw new IllegalStateException("no codec of kind " + kind + " in the router's capabilities");
        }

        JSONObject parameters = routerCodec.optJSONObject("parameters") != null
                ? new JSONObject(routerCodec.optJSONObject("parameters").toString()) : new JSONObject();
        if (codecOptions != null) {
            JSONObject options = new JSONObject(codecOptions);
            for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.put(key, options.get(key));
            }
        }
        // Only the chosen codec is sent; the library's parameters also keep that codec's RTX codec
        // when the router offers one.
        JSONObject sendCodec = new JSONObject()
                .put("mimeType", routerCodec.getString("mimeType"))
                .put("payloadType", routerCodec.opt("preferredPayloadType"))
                .put("clockRate", routerCodec.opt("clockRate"))
                .put("channels", routerCodec.opt("channels"))
                .put("parameters", parameters)
                .put("rtcpFeedback", routerCodec.optJSONArray("rtcpFeedback") != null ? routerCodec.optJSONArray("rtcpFeedback") : new JSONArray());

        JSONArray headerExtensions = new JSONArray();
        JSONArray routerExtensions = rtpCapabilities.optJSONArray("headerExtensions");
        for (int i = 0; routerExtensions != null && i < routerExtensions.length(); i++) {
            JSONObject extension = routerExtensions.getJSONObject(i);
            // Extensions are chosen by kind alone; the library also leaves out router extensions
            // whose direction does not allow sending.
            if (kind.equals(extension.optString("kind", kind))) {
                headerExtensions.put(new JSONObject().put("uri", extension.opt("uri")).put("id", extension.opt("preferredId")));
            }
        }

        JSONArray sendEncodings = new JSONArray();
        if (encodings == null || encodings.isEmpty()) {
            // The library's encodings also carry an RTX ssrc when RTX is in use; these have only
            // the media ssrc.
            sendEncodings.put(new JSONObject().put("ssrc", ssrc()));
        } else {
            for (RtpParameters.Encoding encoding : encodings) {
                sendEncodings.put(new JSONObject()
                        .put("ssrc", ssrc())
                        .put("rid", encoding.rid)
                        .put("active", encoding.active)
                        .put("scaleResolutionDownBy", encoding.scaleResolutionDownBy)
                        .put("maxBitrate", encoding.maxBitrateBps)
                        .put("maxFramerate", encoding.maxFramerate));
            }
        }

        synchronized (this) {
            return new JSONObject()
                    .put("mid", String.valueOf(nextMid++))
                    .put("codecs", new JSONArray().put(sendCodec))
                    .put("headerExtensions", headerExtensions)
                    .put("encodings", sendEncodings)
                    .put("rtcp", new JSONObject().put("cname", cname).put("reducedSize", true));
        }
    }

    private static long ssrc() {
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1L;
    }
}
