/*
 * Stand-in for the mediasoup client's RecvTransport (native code runs on devices only): consume
 * builds a Consumer with a remote track of the consumer's kind, whose id is the consumer id.
 */
package io.github.crow_misia.mediasoup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class RecvTransport extends Transport {
    public interface Listener extends Transport.Listener {
    }

    private final Map<String, Consumer> consumers = new ConcurrentHashMap<>();

    RecvTransport(Listener listener, String id, String dtlsParameters, JSONObject rtpCapabilities) {
        super(listener, id, dtlsParameters, rtpCapabilities);
    }

    public Consumer consume(Consumer.Listener consumerListener, String id, String producerId, String kind,
                            String rtpParameters, String appData) {
        checkNotClosed();
        // Only kind and JSON are checked here; the library also rejects an empty id or producerId
        // and parameters the device cannot receive.
        if (!MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) && !MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind)) {
            throw new IllegalArgumentException("invalid kind: " + kind);
        }
        JSONObject parameters;
        try {
            parameters = new JSONObject(rtpParameters);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("invalid rtpParameters", e);
        }
        connectOnce();
        MediaStreamTrack track = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? new AudioTrack(id) : new VideoTrack(id, null);
        MediasoupClient.log("consume() | %s %s", kind, id);
        Consumer consumer = new Consumer(this, consumerListener, id, producerId, track, parameters, appData != null ? appData : "{}");
        consumers.put(id, consumer);
        return consumer;
    }

    void removeConsumer(Consumer consumer) {
        consumers.remove(consumer.getId());
    }

    @Override
    void onClosed() {
        for (Consumer consumer : consumers.values()) {
            consumer.transportClosed();
        }
        consumers.clear();
    }
}
