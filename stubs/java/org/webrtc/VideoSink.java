/*
 * Stand-in for WebRTC's VideoSink (native code runs on devices only): receives video frames.
 */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
