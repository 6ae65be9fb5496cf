/*
 * Handles the outcome of a camera change. On both success and failure it clears the room's
 * camera-switching flag and, when a span is present, closes it with a matching status. On success,
 * the camera given to the constructor becomes the SDK's selected camera and its facing name is
 * recorded. On failure, the room gets an error report, a remote log entry is sent, and every
 * registered room listener receives the looked-up error record.
 */
package app.events;

import timber.log.Timber;

import media.CameraInfo;
import org.json.JSONObject;
import session.SessionLogs;
import app.telemetry.SdkTracer;
import io.opentelemetry.api.trace.Span;

import rtc.meeting.RtcKit;
import rtc.meeting.SdkContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.webrtc.CameraVideoCapturer;

/**
 * Listener for camera switch events from WebRTC CameraVideoCapturer.
 *
 * <p>Handles successful camera switches and error cases, updating room state
 * and notifying RoomListener implementations accordingly.
 */
public class CameraSwitchListener implements CameraVideoCapturer.CameraSwitchHandler {

    public final RoomClient roomClient;
    public final CameraInfo camera;
    /**
     * This may be null, and every use checks for that first, so a listener built without tracing
     * still clears the switching flag and updates state.
     */
    public final Span span;

    /**
     * Constructs a CameraSwitchListener for the given room and camera.
     *
     * @param roomClient the room client context
     * @param camera     the requested camera to switch to
     * @param span       the active telemetry span scope (may be null)
     */
    public CameraSwitchListener(RoomClient roomClient, CameraInfo camera, Span span) {
        this.roomClient = roomClient;
        this.camera = camera;
        this.span = span;
    }

    /**
     * Called when the camera switch completes successfully.
     *
     * @param isFrontCamera true if the new camera is front-facing, false otherwise
     */
    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        // Cleared before anything else, so the room stops treating a switch as in progress even if
        // a later step throws.
        roomClient.room.setCameraSwitching(false);
        CameraStats.recordCameraName(camera.getFacing().name());

        // The requested camera is stored as given; the isFrontCamera flag reported by WebRTC is never read.
        RtcKit.setSelectedCamera(camera);

        if (span != null) {
            SdkTracer.closeScope(span, null, true, "Change Webcam Successful");
        }
    }

    /**
     * Called when the camera switch fails.
     *
     * @param errorDescription error message from the camera switch failure
     */
    @Override
    public void onCameraSwitchError(String errorDescription) {
        Timber.e("changeCam() | failed: %s", errorDescription);
        roomClient.room.reportError("error", "Could not change cam: " + errorDescription);
        roomClient.room.setCameraSwitching(false);

        // When no record exists for 3007, the span is still closed but nothing is logged remotely
        // and no listener is called.
        JSONObject json = ConfigUtil.error(3007);
        String msg = "Change Webcam Failed \n " + errorDescription;
        if (span != null) {
            SdkTracer.closeScope(span, null, false, msg);
        }
        if (json != null) {
            try {
                // getString runs before the remote log and the listener loop, so a record without
                // a message field produces neither of them.
                String message = json.getString("message");
                Map<String, String> errorStackTrace = new HashMap<>();
                errorStackTrace.put("error", "Error in changeWebcam :: Not able to change webcam");
                errorStackTrace.put("errorMessage", "Error in changeWebcam :: " + errorDescription);
                SessionLogs.log(message, "ERROR", errorStackTrace, true);
                for (RoomListener listener : SdkContext.getRoomListeners()) {
                    listener.onError(json);
                }
            } catch (JSONException e) {
                Timber.e("PeerConnectionUtils | jsonException");
            }
        }

    }
}
