package rtc.meeting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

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
            InputStream in = EncodingConfigStore.class.getResourceAsStream("encodings.json");
            if (in == null) {
                Timber.e("EncodingConfigStore: encodings.json is missing");
                return new JSONObject();
            }
            try (in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Timber.e("EncodingConfigStore: encodings.json not readable: %s", e.getMessage());
                return new JSONObject();
            }
        }
        JSONObject section = data.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }
}
