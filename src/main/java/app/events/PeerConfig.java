/*
 * A mutable settings holder for a peer connection. Its public fields carry the defaults: transport
 * policy "UDP_ONLY", relay off, and DTLS, audio, video, stats and data channel all on. Callers
 * read these through getters or change them through setters.
 */
package app.events;

import config.ClientOptions;

public class PeerConfig {
    /**
     * Each instance creates its own ClientOptions, and getConfig returns this same reference.
     */
    public ClientOptions config = ClientOptions.create();
    public boolean forceRelay = false;

    public boolean dtlsEnabled = true;
    public String transportPolicy = "UDP_ONLY";
    public boolean enableAudio = true;
    public boolean enableVideo = true;
    public boolean enableStats = true;
    public boolean enableDataChannel = true;

    public ClientOptions getConfig() {
        return config;
    }

    public String getTransportPolicy() {
        return transportPolicy;
    }

    public boolean getEnableVideo() {
        return enableVideo;
    }

    public boolean getEnableStats() {
        return enableStats;
    }

    public boolean getEnableDataChannel() {
        return enableDataChannel;
    }

    /**
     * Setters that return this can be chained, e.g. new
     * PeerConfig().setEnableAudio(false).setEnableVideo(true). setEnableStats and
     * setTransportPolicy return void, so they end such a chain.
     */
    public PeerConfig setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
        return this;
    }

    public PeerConfig setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
        return this;
    }

    public void setEnableStats(boolean enableStats) {
        this.enableStats = enableStats;
    }

    public void setTransportPolicy(String transportPolicy) {
        this.transportPolicy = transportPolicy;
    }

    public PeerConfig setDtlsEnabled(boolean dtlsEnabled) {
        this.dtlsEnabled = dtlsEnabled;
        return this;
    }

    public PeerConfig setEnableDataChannel(boolean enableDataChannel) {
        this.enableDataChannel = enableDataChannel;
        return this;
    }
}
