/*
 * A track that the app creates itself (through RtcKit's track factories) and hands to a meeting:
 * the WebRTC track with the name of its encoder config, and for video the options, codec choice,
 * source and camera it was made with.
 */
package rtc.meeting;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import app.events.MediaFactory;

public class LocalTrack {

    /** What the video mostly shows, so that the encoder can favour sharpness or motion. */
    public enum Options {
        TEXT,
        DETAIL,
        MOTION
    }

    public final MediaStreamTrack track;
    public final String encoderConfig;
    public final MediaFactory factory;
    public final Options options;
    public final boolean h264;
    public final VideoSource videoSource;
    public final String resolution;

    public LocalTrack(AudioTrack track, String encoderConfig, MediaFactory factory) {
        this(track, encoderConfig, factory, null, false, null, null);
    }

    public LocalTrack(VideoTrack track, String encoderConfig, MediaFactory factory, Options options, boolean h264, VideoSource videoSource, String resolution) {
        this((MediaStreamTrack) track, encoderConfig, factory, options, h264, videoSource, resolution);
    }

    private LocalTrack(MediaStreamTrack track, String encoderConfig, MediaFactory factory, Options options, boolean h264, VideoSource videoSource, String resolution) {
        this.track = track;
        this.encoderConfig = encoderConfig;
        this.factory = factory;
        this.options = options;
        this.h264 = h264;
        this.videoSource = videoSource;
        this.resolution = resolution;
    }

    public MediaStreamTrack getTrack() {
        return track;
    }

    /** The encoder config name (e.g. speech_standard, h480p_w720p), which keys the encoding presets. */
    public String getTrackId() {
        return encoderConfig;
    }
}
