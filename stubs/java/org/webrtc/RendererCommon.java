/*
 * Stand-in for WebRTC's RendererCommon (native code runs on devices only): the renderer callbacks.
 */
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
