package app.events;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * JSON helpers that keep the checked JSONException away from callers.
 */
public class JsonUtil {

    private JsonUtil() {
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Timber.e("JsonUtil.put(%s): %s", key, e.getMessage());
        }
    }

    /**
     * A null or malformed string gives an empty object.
     */
    public static JSONObject parse(String text) {
        if (text == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Timber.e("JsonUtil.parse: %s", e.getMessage());
            return new JSONObject();
        }
    }
}
