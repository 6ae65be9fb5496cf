/*
 * Checks that SessionLogs.log posts a JSON record to the configured endPoint with the auth token
 * as the Authorization header. It also checks that nothing is sent when logging is disabled or the
 * token is null. setUp points the static config at a MockWebServer with one queued reply and fills
 * the static room, peer, session and token fields.
 */
package session;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionLogsTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        SessionLogs.roomId = "room1";
        SessionLogs.peerId = "peer1";
        SessionLogs.sessionId = "s1";
        SessionLogs.authToken = "token-1";
        SessionLogs.config = new JSONObject().put("enabled", true).put("endPoint", server.url("/logs").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void logPostsRecordWithAuthorization() throws Exception {
        SessionLogs.log("joined", "INFO", Map.of("step", "join"), true);

        // takeRequest waits up to five seconds, so the post may be made on another thread.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/logs", request.getPath());
        assertEquals("token-1", request.getHeader("Authorization"));
        JSONObject record = new JSONObject(request.getBody().readUtf8());
        assertEquals("joined", record.getString("logText"));
        assertEquals("INFO", record.getString("logType"));
        assertEquals(true, record.getBoolean("dashboardLog"));
        // The attributes combine the static room and peer ids with the map passed to log.
        JSONObject attributes = record.getJSONObject("attributes");
        assertEquals("room1", attributes.getString("roomId"));
        assertEquals("peer1", attributes.getString("peerId"));
        assertEquals("join", attributes.getString("step"));
    }

    @Test
    public void disabledOrMissingFieldsSendNothing() throws Exception {
        // The two-argument log is used for both cases, config is changed in place, and a null
        // token alone is enough to stop sending.
        SessionLogs.config.put("enabled", false);
        SessionLogs.log("disabled", "INFO");
        SessionLogs.config.put("enabled", true);
        SessionLogs.authToken = null;
        SessionLogs.log("no token", "INFO");
        assertEquals(0, server.getRequestCount());
    }
}
