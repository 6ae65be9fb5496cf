/*
 * Stand-in for WebRTC's Camera1Enumerator (native code runs on devices only): lists the cameras of
 * android.hardware.Camera, named as WebRTC names them ("Camera 0, Facing back, Orientation 90").
 */
package org.webrtc;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = cameraInfo(i);
            String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            names[i] = "Camera " + i + ", Facing " + facing + ", Orientation " + info.orientation;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = find(deviceName);
        // An unknown device name gives false in this stub, whereas WebRTC's Camera1Enumerator
        // throws IllegalArgumentException for it.
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = find(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(deviceName, eventsHandler, this);
    }

    private Camera.CameraInfo find(String deviceName) {
        String[] names = getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) return cameraInfo(i);
        }
        return null;
    }

    private static Camera.CameraInfo cameraInfo(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info;
    }
}
