/*
 * The SDK's one WebRTC factory. It keeps the shared audio source and the camera capturer: a video
 * source captures from the camera that the constraints or the camera argument name ("front",
 * "back" or a device name), at the preset's size and frame rate, and replaces the previous capture;
 * the camera it opens becomes the SDK's selected camera.
 */
package app.events;

import android.content.Context;

import media.CameraFacing;
import media.CameraInfo;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import rtc.meeting.RtcKit;

import java.util.Arrays;

public class MediaFactory {

    public static MediaFactory instance;

    public PeerConnectionFactory peerConnectionFactory;

    public AudioSource audioSource;

    public CameraVideoCapturer videoCapturer;

    public SurfaceTextureHelper surfaceTextureHelper;

    public static synchronized MediaFactory getInstance() {
        if (instance == null) {
            instance = new MediaFactory();
        }
        return instance;
    }

    public synchronized PeerConnectionFactory getPeerConnectionFactory() {
        if (peerConnectionFactory == null) {
            peerConnectionFactory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
        return peerConnectionFactory;
    }

    public synchronized void prepareAudio() {
        if (audioSource == null) {
            audioSource = getPeerConnectionFactory().createAudioSource(new MediaConstraints());
        }
    }

    public synchronized AudioTrack createAudioTrack(Context context, String id) {
        prepareAudio();
        return getPeerConnectionFactory().createAudioTrack(id, audioSource);
    }

    /** Video renders and captures on the shared EGL context, which is made here the first time. */
    public void prepareVideo() {
        EglContextHolder.getInstance();
    }

    /**
     * Throws IllegalStateException when the device has no camera. The events handler may be null.
     */
    public synchronized VideoSource createVideoSource(Context context, int height, int width, int frameRate, String camera,
                                                      CameraVideoCapturer.CameraEventsHandler events, JSONObject constraints) {
        CameraEnumerator enumerator = Camera2Enumerator.isSupported(context) ? new Camera2Enumerator(context) : new Camera1Enumerator();
        String deviceName = pickCamera(enumerator, constraints != null ? constraints.optString("deviceId", null) : null, camera);
        if (deviceName == null) {
            throw new IllegalStateException("createVideoSource: no camera found");
        }
        releaseCapturer();
        VideoSource source = getPeerConnectionFactory().createVideoSource(false);
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EglContextHolder.getEglBaseContext());
        videoCapturer = enumerator.createCapturer(deviceName, events);
        videoCapturer.initialize(surfaceTextureHelper, context.getApplicationContext(), source.getCapturerObserver());
        videoCapturer.startCapture(width, height, frameRate);
        // The camera opened here is the one in use until a switch selects another.
        boolean front = enumerator.isFrontFacing(deviceName);
        RtcKit.setSelectedCamera(new CameraInfo("Camera " + deviceName + (front ? " (Front Camera)" : " (Back Camera)"),
                deviceName, front ? CameraFacing.front : CameraFacing.back));
        return source;
    }

    /** Builds the track on the given source, or on a new camera source when none is given. */
    public VideoTrack createVideoTrack(Context context, String id, int height, int width, int frameRate, String camera,
                                       VideoSource source, JSONObject constraints) {
        if (source == null) {
            source = createVideoSource(context, height, width, frameRate, camera, null, constraints);
        }
        return getPeerConnectionFactory().createVideoTrack(id, source);
    }

    public synchronized CameraVideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    /** Stops the camera capture, if any. */
    public synchronized void releaseCapturer() {
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }

    /**
     * The device id wins when the device has it, then a camera argument that is a device name;
     * otherwise the first camera facing as asked ("back", else front), or else the first camera.
     */
    public static String pickCamera(CameraEnumerator enumerator, String deviceId, String camera) {
        String[] names = enumerator.getDeviceNames();
        if (names.length == 0) return null;
        if (deviceId != null && Arrays.asList(names).contains(deviceId)) return deviceId;
        if (camera != null && Arrays.asList(names).contains(camera)) return camera;
        boolean back = "back".equalsIgnoreCase(camera);
        for (String name : names) {
            if (back ? enumerator.isBackFacing(name) : enumerator.isFrontFacing(name)) return name;
        }
        return names[0];
    }
}
