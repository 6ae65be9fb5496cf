package app.events;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * The SDK's default settings and its error records by code, read from sdk_config.json that ships
 * beside this class.
 */
public class ConfigUtil {

    private static JSONObject data;

    private ConfigUtil() {
    }

    public static JSONObject defaults() {
        return load().optJSONObject("defaults");
    }

    /**
     * The record for the code, with at least code, type and message, or null when the code has
     * none.
     */
    public static JSONObject error(int code) {
        JSONObject errors = load().optJSONObject("errors");
        return errors == null ? null : errors.optJSONObject(String.valueOf(code));
    }

    private static synchronized JSONObject load() {
        if (data == null) {
            InputStream in = ConfigUtil.class.getResourceAsStream("sdk_config.json");
            if (in == null) {
                Timber.e("ConfigUtil: sdk_config.json is missing");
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
                Timber.e("ConfigUtil: sdk_config.json not readable: %s", e.getMessage());
                return new JSONObject();
            }
        }
        return data;
    }
}
