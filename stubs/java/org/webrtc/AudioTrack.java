/*
 * Stand-in for WebRTC's AudioTrack (native code runs on devices only): an audio MediaStreamTrack
 * fed by its AudioSource.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
