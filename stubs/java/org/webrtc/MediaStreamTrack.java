/*
 * Stand-in for WebRTC's MediaStreamTrack (the real library needs its native code, which runs on
 * devices only): a track with an id, a kind and an enabled state.
 */
package org.webrtc;

public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private final String kind;
    private boolean enabled = true;
    private boolean disposed;

    protected MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        checkNotDisposed();
        return id;
    }

    public String kind() {
        checkNotDisposed();
        return kind;
    }

    public boolean enabled() {
        checkNotDisposed();
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        checkNotDisposed();
        enabled = enable;
        return true;
    }

    public void dispose() {
        checkNotDisposed();
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
    }
}
