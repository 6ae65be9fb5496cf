/*
 * Builds a JSON log record from a message, the session's static identifiers, device details and
 * optional caller attributes, then posts it synchronously to the endpoint named in config. The
 * static fields must be set first. Until roomId, peerId, config and authToken are all non-null and
 * config's "enabled" flag is true, every log call returns without sending anything. All three log
 * overloads funnel into createLog, which hands the finished record to pushLog.
 */
package session;

import android.os.Build;

import timber.log.Timber;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;

public class SessionLogs {

    public static String roomId;
    public static String peerId;
    public static org.json.JSONObject config;
    public static String authToken;
    public static String sessionId;

    public static boolean debugMode;

    public static void log(String logText, String logType) {
        createLog(logText, logType, null, false);
    }

    public static void log(String logText, String logType, Map<?, ?> attributes) {
        createLog(logText, logType, attributes, false);
    }

    public static void log(String logText, String logType, Map<?, ?> attributes, boolean dashboardLog) {
        createLog(logText, logType, attributes, dashboardLog);
    }

    /**
     * Blocks the calling thread until the request completes, so on Android it must run off the
     * main thread. Network and HTTP failures are only written to the local logger and never
     * rethrown. A new OkHttpClient is built on every call.
     */
    public static void pushLog(org.json.JSONObject logJson, String logUrl) {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

        okhttp3.RequestBody body = okhttp3.RequestBody.create(
                logJson.toString(),
                okhttp3.MediaType.get("application/json")
        );

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(logUrl)
                .post(body)
                .addHeader("Authorization", authToken)
                .build();

        try (Response response = client.newCall(request).execute()) {
            String responseStr = response.body().string();
            Timber.tag("TAG").d("pushLog: response %s", responseStr);
        } catch (Exception e) {
            Timber.tag("TAG").d("pushLog: response error %s", e.getMessage());
        }
    }

    public static void createLog(String logText, String logType, Map<?, ?> attributes, boolean dashboardLog) {
        org.json.JSONObject logJson = new org.json.JSONObject();
        org.json.JSONObject attributesJson = new org.json.JSONObject();

        try {
            // Missing session state drops the log silently instead of sending a partial record.
            if (roomId == null || peerId == null || config == null || authToken == null) {
                return;
            }
            boolean enabled = config.optBoolean("enabled");
            String logUrl = config.optString("endPoint");

            if (!enabled) {
                return;
            }

            attributesJson.put("SDK", "android-sdk");
            attributesJson.put("roomId", roomId);
            attributesJson.put("peerId", peerId);
            attributesJson.put("sessionId", sessionId);
            attributesJson.put("modelName", Build.MODEL);
            attributesJson.put("brand", Build.BRAND);
            attributesJson.put("osVersion", Build.VERSION.RELEASE);

            // Caller entries are put after the fixed device and session fields. A null key or
            // value makes toString throw a NullPointerException, which the JSONException handler
            // below does not catch.
            if (attributes != null) {
                for (Map.Entry<?, ?> entry : attributes.entrySet()) {
                    attributesJson.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            logJson.put("logText", logText);
            logJson.put("logType", logType);
            logJson.put("attributes", attributesJson);
            logJson.put("debugMode", SessionLogs.debugMode);
            logJson.put("dashboardLog", dashboardLog);

            SessionLogs.pushLog(logJson, logUrl);

        } catch (JSONException jsonException) {
            Timber.e("Error in VideoSDKLogs :: createLog %s ", jsonException.getMessage());
        }
    }

    public SessionLogs() {
    }
}
