/*
 * Routes spans and events from SdkTracer into a TelemetryOutput and points SessionTelemetry at a
 * MockWebServer endpoint. It then checks what was exported by searching the raw request bodies for
 * names. SessionTelemetry is static state, so it is reset before and after each test, and
 * SdkContext.mediaSession is replaced with a new session. exported() forces a flush, then drains
 * every recorded request, checking path and Authorization header. A private spans map in
 * TelemetryOutput is read by reflection to show that ended spans are not kept.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtc.meeting.SdkContext;
import session.MediaSession;
import session.SessionTelemetry;

@RunWith(RobolectricTestRunner.class)
public class TelemetryOutputTest {
    private MockWebServer server;
    private TelemetryOutput output;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Ten 200 answers are queued, handed out in order, one per export request.
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse().setResponseCode(200));
        }
        server.start();
        SdkContext.mediaSession = new MediaSession();
        SessionTelemetry.reset();
        output = new TelemetryOutput();
        SdkTracer.addOutput(output);
    }

    @After
    public void tearDown() throws Exception {
        SessionTelemetry.reset();
        server.shutdown();
    }

    private void init() throws Exception {
        // The endpoint path and token-1 passed to init are what exported() later expects as the
        // request path and Authorization header.
        JSONObject config = new JSONObject().put("enabled", true).put("pbEndPoint", server.url("/v1/traces").toString());
        SessionTelemetry.init("room1", "peer1", "token-1", config, new JSONObject().put("userId", "u1"));
    }

    /** Flushes the exporter and returns every span name sent, as raw OTLP bytes. */
    private ByteString exported() throws Exception {
        // Waits up to 10 seconds for buffered spans to be sent before the requests are read.
        SessionTelemetry.getInstance().tracerProvider.forceFlush().join(10, TimeUnit.SECONDS);
        okio.Buffer all = new okio.Buffer();
        RecordedRequest request;
        // takeRequest returns null after 500 ms with nothing new, which ends the loop. The bodies
        // are concatenated.
        while ((request = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null) {
            assertEquals("/v1/traces", request.getPath());
            assertEquals("token-1", request.getHeader("Authorization"));
            all.write(request.getBody().readByteString());
        }
        return all.readByteString();
    }

    private static boolean has(ByteString body, String name) {
        // A plain byte search, so a name inside a longer string also counts as found.
        return body.indexOf(ByteString.encodeUtf8(name)) >= 0;
    }

    @Test
    public void spanBeforeInitIsQueuedAndExportedAfterInit() throws Exception {
        // Ended before init, so nothing is sent yet. The span is still exported once init runs.
        SpanScope early = SdkTracer.startSpan("queued-span");
        SdkTracer.endSpan(early, true, "SUCCESS");
        assertEquals(0, server.getRequestCount());

        init();
        SpanScope join = SdkTracer.startSpan("join-span", new HashMap<>(Map.of("level", "info")));
        SdkTracer.logEventInSpan("joined-event", null, join);
        SdkTracer.endSpan(join, false, "failed");
        java.lang.reflect.Field spans = TelemetryOutput.class.getDeclaredField("spans");
        spans.setAccessible(true);
        // Depends on the private field name "spans", so renaming it breaks this test.
        assertTrue("ended spans are dropped", ((Map<?, ?>) spans.get(output)).isEmpty());

        ByteString body = exported();
        assertTrue(has(body, "queued-span"));
        assertTrue(has(body, "join-span"));
        assertTrue(has(body, "joined-event"));
        // Besides span and event names, the export also carries "sdk-tracer", the room id and
        // "android".
        assertTrue(has(body, "sdk-tracer"));
        assertTrue(has(body, "room1"));
        assertTrue(has(body, "android"));
    }

    @Test
    public void levelCategoryAndFlagFiltersHold() throws Exception {
        init();
        // Level ERROR is exported and level ALL is not. Category REALTIME is dropped, and
        // sendToTelemetry false drops the item whether given as a string or a boolean.
        SdkTracer.endSpan(SdkTracer.startSpan("error-span", Map.of("level", "ERROR")), true, "SUCCESS");
        SdkTracer.endSpan(SdkTracer.startSpan("all-span", Map.of("level", "ALL")), true, "SUCCESS");
        SdkTracer.endSpan(SdkTracer.startSpan("realtime-span", Map.of("category", "REALTIME")), true, "SUCCESS");
        SdkTracer.endSpan(SdkTracer.startSpan("hidden-span", Map.of("sendToTelemetry", "false")), true, "SUCCESS");
        SdkTracer.logEvent("hidden-event", Map.of("sendToTelemetry", false));
        SdkTracer.logEvent("shown-event", Map.of("sendToTelemetry", true));

        ByteString body = exported();
        assertTrue(has(body, "error-span"));
        assertTrue(has(body, "shown-event"));
        assertFalse(has(body, "all-span"));
        assertFalse(has(body, "realtime-span"));
        assertFalse(has(body, "hidden-span"));
        assertFalse(has(body, "hidden-event"));
        // The sendToTelemetry key itself is not carried in the export, even on the event that
        // passes.
        assertFalse(has(body, "sendToTelemetry"));
    }
}
