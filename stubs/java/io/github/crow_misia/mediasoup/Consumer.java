/*
 * Stand-in for the mediasoup client's Consumer (native code runs on devices only): pausing disables
 * its remote track and resuming enables it; closing removes it from its transport.
 */
package io.github.crow_misia.mediasoup;

import org.json.JSONObject;
import org.webrtc.MediaStreamTrack;

public class Consumer {
    public interface Listener {
        void onTransportClose(Consumer consumer);
    }

    private final RecvTransport transport;
    private final Listener listener;
    private final String id;
    private final String producerId;
    private final MediaStreamTrack track;
    private final JSONObject rtpParameters;
    private final String appData;
    private boolean paused;
    private boolean closed;

    Consumer(RecvTransport transport, Listener listener, String id, String producerId, MediaStreamTrack track, JSONObject rtpParameters, String appData) {
        this.transport = transport;
        this.listener = listener;
        this.id = id;
        this.producerId = producerId;
        this.track = track;
        this.rtpParameters = rtpParameters;
        this.appData = appData;
    }

    public String getId() {
        return id;
    }

    public String getProducerId() {
        return producerId;
    }

    public String getKind() {
        return track.kind();
    }

    public MediaStreamTrack getTrack() {
        return track;
    }

    public String getAppData() {
        return appData;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void pause() {
        if (closed) return;
        paused = true;
        track.setEnabled(false);
    }

    public synchronized void resume() {
        if (closed) return;
        paused = false;
        track.setEnabled(true);
    }

    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        // The library's transport also stops the receiver in its peer connection here; this one
        // only forgets the consumer.
        transport.removeConsumer(this);
    }

    /**
     * Stats come from Transport.stats and the RTP parameters, not, as in the library, from the
     * native WebRTC receiver.
     */
    public String getStats() {
        if (isClosed()) throw new IllegalStateException("closed");
        return Transport.stats("inbound-rtp", id, getKind(), rtpParameters);
    }

    void transportClosed() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        if (listener != null) listener.onTransportClose(this);
    }
}
