/*
 * Stand-in for WebRTC's CameraVideoCapturer (native code runs on devices only): a camera capturer
 * that can switch cameras and reports the switch through a CameraSwitchHandler.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(String cameraName);
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}
