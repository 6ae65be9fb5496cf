/*
 * Stand-in for WebRTC's SurfaceTextureHelper (native code runs on devices only): the capture
 * thread's texture helper that a capturer is initialised with; on the JVM no texture exists.
 */
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
