/*
 * Stand-in for WebRTC's Camera1Capturer/Camera2Capturer (native code runs on devices only): opens
 * one camera of its enumerator, and switches to the next camera (or a named one) while capturing,
 * reporting the outcome through the CameraSwitchHandler as WebRTC does.
 */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver capturerObserver;
    private boolean capturing;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
            if (eventsHandler != null) eventsHandler.onCameraError("Unknown camera device " + cameraName);
            capturerObserver.onCapturerStarted(false);
            return;
        }
        if (eventsHandler != null) eventsHandler.onCameraOpening(cameraName);
        capturing = true;
        // Capture starts at once and no frame is ever passed to onFrameCaptured, whereas WebRTC's
        // capturer opens the camera asynchronously and then streams its frames.
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) return;
        capturing = false;
        capturerObserver.onCapturerStopped();
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] deviceNames = enumerator.getDeviceNames();
        if (deviceNames.length < 2) {
            reportSwitchError("No camera to switch to.", switchEventsHandler);
            return;
        }
        int index = Arrays.asList(deviceNames).indexOf(cameraName);
        switchCamera(switchEventsHandler, deviceNames[(index + 1) % deviceNames.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        boolean front;
        synchronized (this) {
            if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
                reportSwitchError("Attempted to switch to unknown camera device " + cameraName, switchEventsHandler);
                return;
            }
            if (!capturing) {
                reportSwitchError("switchCamera: camera is not running.", switchEventsHandler);
                return;
            }
            this.cameraName = cameraName;
            front = enumerator.isFrontFacing(cameraName);
        }
        // The switch completes on the calling thread without reopening any camera, whereas WebRTC
        // reports the result later from its camera thread.
        if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchDone(front);
    }

    private static void reportSwitchError(String error, CameraSwitchHandler handler) {
        if (handler != null) handler.onCameraSwitchError(error);
    }
}
