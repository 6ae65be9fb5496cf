package app.events;

import org.json.JSONObject;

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
            data = JsonUtil.load(ConfigUtil.class, "sdk_config.json");
        }
        return data;
    }
}
