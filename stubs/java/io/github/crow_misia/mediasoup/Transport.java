/*
 * Stand-in for the mediasoup client's Transport (native code runs on devices only): the first
 * produce or consume calls the listener's onConnect once with local DTLS parameters (a fresh
 * SHA-256 fingerprint, the role answering the remote one) and then reports the state "connected".
 */
package io.github.crow_misia.mediasoup;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Transport {
    public interface Listener {
        void onConnect(Transport transport, String dtlsParameters);

        void onConnectionStateChange(Transport transport, String connectionState);
    }

    static final SecureRandom RANDOM = new SecureRandom();

    private final Listener listener;
    private final String id;
    private final String remoteDtlsParameters;
    final JSONObject rtpCapabilities;
    final String cname = Long.toHexString(RANDOM.nextLong());
    private boolean connectRequested;
    private boolean closed;

    Transport(Listener listener, String id, String remoteDtlsParameters, JSONObject rtpCapabilities) {
        this.listener = listener;
        this.id = id;
        this.remoteDtlsParameters = remoteDtlsParameters;
        this.rtpCapabilities = rtpCapabilities;
    }

    public String getId() {
        return id;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        onClosed();
    }

    abstract void onClosed();

    void checkNotClosed() {
        if (isClosed()) throw new IllegalStateException("transport closed");
    }

    void connectOnce() {
        synchronized (this) {
            if (connectRequested) return;
            connectRequested = true;
        }
        listener.onConnect(this, localDtlsParameters());
        if (isClosed()) return;
        // The state "connected" is reported as soon as onConnect returns, with no ICE or DTLS
        // exchange at all, whereas the real transport reaches that state only after its network
        // handshake succeeds.
        listener.onConnectionStateChange(this, "connected");
    }

    private String localDtlsParameters() {
        String remoteRole = "auto";
        try {
            remoteRole = new JSONObject(remoteDtlsParameters).optString("role", "auto");
        } catch (JSONException | NullPointerException ignored) {
        }
        // The fingerprint hashes 64 random bytes instead of a real DTLS certificate, so no peer
        // can ever present a certificate that matches it.
        byte[] certificate = new byte[64];
        RANDOM.nextBytes(certificate);
        try {
            StringBuilder fingerprint = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) {
                if (fingerprint.length() > 0) fingerprint.append(':');
                fingerprint.append(String.format("%02X", b));
            }
            return new JSONObject()
                    .put("role", remoteRole.equals("client") ? "server" : "client")
                    .put("fingerprints", new JSONArray().put(new JSONObject()
                            .put("algorithm", "sha-256").put("value", fingerprint.toString())))
                    .toString();
        } catch (NoSuchAlgorithmException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One RTCStats-like record per encoding of the given RTP parameters. */
    static String stats(String type, String id, String kind, JSONObject rtpParameters) {
        JSONArray report = new JSONArray();
        JSONArray encodings = rtpParameters.optJSONArray("encodings");
        JSONObject codec = rtpParameters.optJSONArray("codecs") != null ? rtpParameters.optJSONArray("codecs").optJSONObject(0) : null;
        try {
            for (int i = 0; encodings != null && i < encodings.length(); i++) {
                JSONObject encoding = encodings.getJSONObject(i);
                JSONObject record = new JSONObject()
                        .put("type", type)
                        .put("id", id)
                        .put("timestamp", System.currentTimeMillis())
                        .put("kind", kind)
                        .put("ssrc", encoding.opt("ssrc"))
                        .put("rid", encoding.opt("rid"))
                        .put("mimeType", codec != null ? codec.opt("mimeType") : null);
                report.put(record);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return report.toString();
    }
}
