/*
 * Stand-in for WebRTC's CapturerObserver (native code runs on devices only): what a capturer
 * reports to its video source.
 */
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
