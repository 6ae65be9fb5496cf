package app.events;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

    /**
     * Reads a JSON resource that ships beside owner; a missing or unreadable one gives an empty object.
     */
    public static JSONObject load(Class<?> owner, String resource) {
        InputStream in = owner.getResourceAsStream(resource);
        if (in == null) {
            Timber.e("%s: %s is missing", owner.getSimpleName(), resource);
            return new JSONObject();
        }
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Timber.e("%s: %s not readable: %s", owner.getSimpleName(), resource, e.getMessage());
            return new JSONObject();
        }
    }
}
