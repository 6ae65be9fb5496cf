/*
 * Stand-in for WebRTC's VideoTrack (native code runs on devices only): a video MediaStreamTrack
 * that keeps its sinks and hands them the frames of its source while enabled.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public VideoTrack(String id, VideoSource source) {
        super(id, VIDEO_TRACK_KIND);
        if (source != null) {
            source.addTrack(this);
        }
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled()) return;
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
