package rtc.meeting;

import app.events.JsonUtil;

import org.json.JSONObject;

/**
 * Audio presets, camera presets, simulcast video encodings and screen-share encodings, read once
 * from encodings.json that ships beside this class. Entries are kept in file order.
 */
public class EncodingConfigStore {

    private static JSONObject data;

    private EncodingConfigStore() {
    }

    /**
     * Audio presets by name, e.g. speech_standard, each with bitrate, stereo and packetTime.
     */
    public static JSONObject getConfig() {
        return section("audio");
    }

    /**
     * Camera capture presets by name, e.g. h720p_w1280p, each with width, height and frameRate.
     */
    public static JSONObject getPresets() {
        return section("presets");
    }

    /**
     * Simulcast layers by name, each with width, height, frameRate, aspectRatio and bitrates keyed
     * by QualityLevel names.
     */
    public static JSONObject getVideoEncodings() {
        return section("video");
    }

    /**
     * Screen-share encodings by name, each with width, height, frameRate and bitrate.
     */
    public static JSONObject getScreenShareEncodings() {
        return section("screenShare");
    }

    private static synchronized JSONObject section(String name) {
        if (data == null) {
            data = JsonUtil.load(EncodingConfigStore.class, "encodings.json");
        }
        JSONObject section = data.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }
}
