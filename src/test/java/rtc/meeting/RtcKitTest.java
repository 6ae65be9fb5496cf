/*
 * Exercises RtcKit's static entry points against Robolectric shadows of the camera and audio
 * managers, permissions and activity lifecycle. setUp clears RtcKit's selected device and device
 * listener and SdkContext's room listeners, and sets the app context, because these statics
 * outlive each test. The tests cover one telemetry output across configure and initialize, video
 * pausing while an activity is stopped during a meeting joined through a local Node signaling
 * server, tracks built from named presets, permission errors sent to room listeners, audio device
 * selection and camera labels.
 */
package rtc.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.events.RoomListener;
import app.telemetry.TelemetryOutput;
import media.CameraFacing;
import media.CameraInfo;
import media.DeviceOption;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class RtcKitTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        RtcKit.selectedDevice = null;
        RtcKit.deviceChangeListener = null;
        RtcKit.appContext = app;
        SdkContext.roomListeners.clear();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Registers a shadow camera with only its lens facing set.
     */
    private void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 15 ms between checks, which gives
     * about six seconds before failing; the real sleep lets background threads progress.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void configureAddsTelemetryOnceAndPausesVideoWhileTheActivityIsStopped() throws Exception {
        File script = new File("stubs/server/server.js");
        // The script is looked up relative to the working directory and then its parent, so the
        // test runs from either the module or the project root.
        if (!script.exists()) script = new File("../stubs/server/server.js");
        ProcessBuilder builder = new ProcessBuilder("node", script.getAbsolutePath()).redirectErrorStream(true);
        // Port 0 lets the server choose a free port, and its first output line is expected to read
        // "listening <port>", which becomes the signaling URL.
        builder.environment().put("SIGNALING_PORT", "0");
        Process server = builder.start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            SdkContext.signalingUrl = "http://127.0.0.1:" + line.substring("listening ".length()).trim();
            addCamera("0", CameraMetadata.LENS_FACING_FRONT);

            RtcKit.configure(app);
            TelemetryOutput output = RtcKit.logger;
            // Calling initialize after configure keeps the same logger, so telemetry output is set
            // up once.
            RtcKit.initialize();
            assertSame(output, RtcKit.logger);

            RtcKit.setToken("token");
            Meeting meeting = RtcKit.createMeeting(app, UUID.randomUUID().toString(), "Ann", false, true, "ann",
                    "UDP_OVER_TCP", "SEND_AND_RECV", false, null, new JSONObject(), "unused");
            meeting.joinWithOptions(null);
            waitFor(() -> SdkContext.meeting.isVideoProducing());

            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            // Stopping the activity pauses video production, and starting it again resumes it.
            activity.pause().stop();
            waitFor(() -> !SdkContext.meeting.isVideoProducing());
            activity.start().resume();
            waitFor(() -> SdkContext.meeting.isVideoProducing());
            assertTrue(RtcKit.videoActive);

            meeting.leave();
            waitFor(() -> !SdkContext.connected);
            // After leaving and disconnecting, stopping the activity no longer pauses video, so
            // videoActive stays true.
            activity.pause().stop();
            assertTrue(RtcKit.videoActive);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void tracksComeFromThePresets() {
        addCamera("0", CameraMetadata.LENS_FACING_FRONT);
        addCamera("1", CameraMetadata.LENS_FACING_BACK);

        // A null preset falls back to speech_standard for audio, and the underlying track is named
        // mic.
        LocalTrack audio = RtcKit.createAudioTrack(null, app);
        assertEquals("speech_standard", audio.getTrackId());
        assertEquals("mic", audio.getTrack().id());
        assertEquals("audio", audio.getTrack().kind());

        // A null video preset gives h480p_w720p with three layers, and the track shares RtcKit's
        // video source.
        LocalTrack video = RtcKit.createCameraVideoTrack(null, "back", LocalTrack.Options.TEXT, false, app, null);
        assertEquals("h480p_w720p", video.getTrackId());
        assertEquals("video", video.getTrack().kind());
        assertSame(RtcKit.videoSource, video.videoSource);
        assertNotNull(video.getCapturer());
        assertEquals(Integer.valueOf(3), RtcKit.videoLayers);

        // The detailed call takes the preset, the camera and the layer count explicitly, and its
        // count of 2 replaces the earlier 3.
        LocalTrack hd = RtcKit.createCameraVideoTrackDetailed("h720p_w1280p", null, null, false, app,
                new CameraInfo("Camera 1 (Back Camera)", "1", CameraFacing.back), 2, null);
        assertEquals("h720p_w1280p", hd.getTrackId());
        assertEquals(Integer.valueOf(2), RtcKit.videoLayers);

        // An unknown preset name yields no track instead of an exception.
        assertNull(RtcKit.createCameraVideoTrack("h1p_w1p", "front", null, false, app, null));
    }

    @Test
    public void withoutPermissionTracksAreNullAndRoomListenersGetTheError() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        SdkContext.addRoomListener(new RoomListener() {
            @Override
            public void onError(JSONObject error) {
                seen.add(String.valueOf(error.optInt("code")));
            }
        });
        // Each refused track reports its own code to room listeners in call order: 3003 for audio,
        // then 3004 for camera video.
        assertNull(RtcKit.createAudioTrack("speech_standard", app));
        assertNull(RtcKit.createCameraVideoTrack(null, "front", null, false, app, null));
        assertEquals(List.of("3003", "3004"), seen);
    }

    /**
     * Sorts the ids so the listener output is stable, for example [SPEAKER_PHONE, WIRED_HEADSET];
     * options arrive as a raw Set of DeviceOption.
     */
    private static Set<String> ids(Set options) {
        Set<String> ids = new TreeSet<>();
        for (Object option : options) ids.add(((DeviceOption) option).getId());
        return ids;
    }

    @Test
    public void audioDevicesFollowTheAudioManagerAndTheSelection() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        RtcKit.configure(app);
        RtcKit.setDeviceChangeListener((selected, devices) ->
                seen.add((selected == null ? "none" : selected.getId()) + " " + ids(devices)));
        // Setting the listener reports at once, with nothing selected and only the speakerphone
        // available.
        assertEquals("none [SPEAKER_PHONE]", seen.get(0));

        // A newly added wired headset becomes the selection after the looper runs, and the
        // speakerphone is turned off.
        shadowOf(audioManager).addOutputDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WIRED_HEADSET [SPEAKER_PHONE, WIRED_HEADSET]", seen.get(seen.size() - 1));
        assertFalse(audioManager.isSpeakerphoneOn());

        // A manual selection notifies the listener, is kept in selectedDevice and turns the
        // speakerphone on.
        RtcKit.selectDevice(new DeviceOption("SPEAKER_PHONE", "SPEAKER_PHONE"));
        assertEquals("SPEAKER_PHONE [SPEAKER_PHONE, WIRED_HEADSET]", seen.get(seen.size() - 1));
        assertEquals("SPEAKER_PHONE", RtcKit.selectedDevice.getId());
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void refreshCameraDevicesLabelsEachCamera() {
        addCamera("0", CameraMetadata.LENS_FACING_FRONT);
        addCamera("1", CameraMetadata.LENS_FACING_BACK);
        addCamera("2", CameraMetadata.LENS_FACING_EXTERNAL);
        Set<String> labels = new TreeSet<>();
        // Labels and facing follow the lens facing rather than the id: external camera 2 is listed
        // with the back label and facing, and only its id differs.
        for (Object camera : RtcKit.refreshCameraDevices()) {
            CameraInfo info = (CameraInfo) camera;
            labels.add(info.getLabel() + " " + info.getDeviceId() + " " + info.getFacing());
        }
        assertEquals(Set.of("Camera 0 (Front Camera) 0 front", "Camera 1 (Back Camera) 1 back",
                "Camera 1 (Back Camera) 2 back"), labels);
    }
}
