package media;

import org.json.JSONException;
import org.json.JSONObject;

/** One camera of the device: its label, the enumerator's device id and its facing. */
public class CameraInfo {
    private final String label;
    private final String deviceId;
    private final CameraFacing facing;

    public CameraInfo(String label, String deviceId, CameraFacing facing) {
        this.label = label;
        this.deviceId = deviceId;
        this.facing = facing;
    }

    public String getLabel() {
        return label;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    /** What a video source must capture from: this camera's device id and facing. */
    public JSONObject getCaptureConstraints() {
        try {
            return new JSONObject().put("deviceId", deviceId).put("facingMode", facing.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
