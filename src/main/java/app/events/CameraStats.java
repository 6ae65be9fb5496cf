/*
 * Records facts about the cameras the SDK uses as telemetry events.
 */
package app.events;

import java.util.HashMap;
import java.util.Map;

import app.telemetry.SdkTracer;

public class CameraStats {

    public static void recordCameraName(String facingName) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("facing", facingName);
        SdkTracer.logEvent("Camera Selected", attributes);
    }
}
