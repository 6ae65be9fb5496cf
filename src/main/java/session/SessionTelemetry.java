/*
 * Sets up one process-wide tracing pipeline that exports spans over HTTP to the configured
 * "pbEndPoint", and lets callers open child spans tagged with room, peer and SDK details. The
 * constructor, reached only through init, wires the resource, batch exporter, tracer provider and
 * tracer, then starts and ends one root span. trace opens a child under the current context span
 * or that root span, and recordEvent sets a status and ends it. When config disables telemetry,
 * the instance still exists but those methods return early.
 */
package session;

import android.util.Log;

import timber.log.Timber;

import io.opentelemetry.sdk.resources.Resource;

import io.opentelemetry.sdk.trace.SdkTracerProvider;

import java.util.Map;

import io.opentelemetry.api.common.Attributes;

import io.opentelemetry.semconv.ServiceAttributes;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.api.trace.Tracer;

import rtc.meeting.SdkContext;

public class SessionTelemetry {

    public static String roomId;
    public static String peerId;
    public static String sdkName;
    public static String sdkVersion;
    public SdkTracerProvider tracerProvider;
    public Tracer tracer;
    public Span span;
    public boolean enabled = false;

    /**
     * Written by init and cleared by reset. It is volatile so the unsynchronized null checks see a
     * fully published instance.
     */
    public static volatile SessionTelemetry instance;

    SessionTelemetry(String _roomId, String _peerId, String authToken, org.json.JSONObject config, org.json.JSONObject userInfo) {
        try {
            this.enabled = config.optBoolean("enabled");
            String endPoint = config.optString("pbEndPoint");

            // Returning here leaves tracer and span null. When telemetry is disabled, enabled
            // stays false, so recordEvent and trace return early.
            if (!this.enabled || endPoint == null) {
                return;
            }

            SessionTelemetry.roomId = _roomId;
            SessionTelemetry.peerId = _peerId;
            // SDK details come from the shared media session. The name is lower-cased so span
            // names and attributes use one casing, for example "Android" becomes "android".
            SessionTelemetry.sdkName = SdkContext.mediaSession.getSdkConfig().getValue().getSdkName();
            if (SessionTelemetry.sdkName != null) {
                SessionTelemetry.sdkName = SessionTelemetry.sdkName.toLowerCase();
            }
            SessionTelemetry.sdkVersion = SdkContext.mediaSession.getSdkConfig().getValue().getSdkVersion();

            Resource resource = Resource.getDefault()
                    .merge(Resource.create(Attributes.of(
                                    ServiceAttributes.SERVICE_NAME, "streamkit-otel",
                                    ServiceAttributes.SERVICE_VERSION, "0.0.1"
                            ))
                    );

            io.opentelemetry.sdk.trace.export.BatchSpanProcessor spanExport = io.opentelemetry.sdk.trace.export.BatchSpanProcessor
                    .builder(io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter.builder()
                            .setEndpoint(endPoint)
                            .addHeader("Authorization", authToken)
                            .build()
                    )
                    .build();

            this.tracerProvider = SdkTracerProvider.builder()
                    .addSpanProcessor(spanExport)
                    .setResource(resource)
                    .build();

            this.tracer = io.opentelemetry.sdk.OpenTelemetrySdk.builder()
                    .setTracerProvider(this.tracerProvider)
                    .setPropagators(io.opentelemetry.context.propagation.ContextPropagators.create(io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator.getInstance()))
                    .build()
                    .getTracer(peerId);


            // The root span is ended at once, but getActiveSpan still falls back to it as the
            // parent, so later trace spans share its trace.
            this.span = this.tracer
                    .spanBuilder("room_" + roomId + "_peer_" + peerId + "_sdk_" + SessionTelemetry.sdkName)
                    .setAttribute("roomId", roomId)
                    .setAttribute("peerId", peerId)
                    .setAttribute("sdkName", SessionTelemetry.sdkName)
                    .setAttribute("sdkVersion", SessionTelemetry.sdkVersion)
                    .setAttribute("userId", userInfo.optString("userId"))
                    .setAttribute("email", userInfo.optString("email"))
                    .startSpan();
            this.span.end();

        } catch (Exception e) {
            // Any setup failure is reported through SessionLogs, which sends only if its own
            // static session fields are already set. The constructor still completes, leaving
            // later fields null.
            SessionLogs.log("Error in VideoSDKTelemetry  \n " + e.getMessage(), "DEBUG");
            Timber.tag("Streamkit").e("VideoSDKTelemetry: %s", e.getMessage());
        }
    }


    public static SessionTelemetry getInstance() {
        if (SessionTelemetry.instance == null) {
            Log.e("VideoSDKTelemetry", "getInstance: VideoSDKTelemetry is not initialized.");
            return SessionTelemetry.instance;
        }
        return SessionTelemetry.instance;
    }

    /**
     * Creates the instance only when every argument is non-null and both config and userInfo are
     * non-empty. Otherwise nothing is stored and null is returned. Once an instance exists, later
     * calls return it and ignore their arguments until reset clears it.
     */
    public static SessionTelemetry init(String _roomId, String _peerId, String authToken, org.json.JSONObject config, org.json.JSONObject userInfo) {
        if (SessionTelemetry.instance == null) {
            synchronized (SessionTelemetry.class) {
                if (SessionTelemetry.instance == null && _roomId != null && _peerId != null && authToken != null && config != null && config.length() != 0 && userInfo != null && userInfo.length() != 0) {
                    SessionTelemetry.instance = new SessionTelemetry(_roomId, _peerId, authToken, config, userInfo);
                }
            }
        }
        return SessionTelemetry.instance;
    }

    /**
     * The instance's tracer provider is shut down and the instance cleared. The static roomId,
     * peerId, sdkName and sdkVersion keep their values until the next constructor run overwrites
     * them.
     */
    public static void reset() {
        if (SessionTelemetry.instance != null && SessionTelemetry.instance.tracerProvider != null) {
            SessionTelemetry.instance.tracerProvider.shutdown();
        }
        SessionTelemetry.instance = null;
    }

    public void recordEvent(Span span, StatusCode status, String statusMessage) {
        if (!this.enabled) {
            return;
        }

        span.setStatus(status, statusMessage);
        span.end();
    }

    public Span getActiveSpan() {
        Span currentActiveSpan = Span.current();
        // A span is taken from the current context only when its span context is valid. Otherwise
        // children attach to the constructor's root span.
        if (currentActiveSpan != null && currentActiveSpan.getSpanContext().isValid()) {
            return currentActiveSpan;
        } else {
            return this.span;
        }
    }

    /**
     * Returns null when telemetry is disabled or building the span fails. A non-null result is
     * already started, and the caller must end it, for example through recordEvent.
     */
    public Span trace(String operation, Map<?, ?> attributes, Span span) {
        if (!this.enabled) {
            return null;
        }
        span = (span == null) ? SessionTelemetry.this.getActiveSpan() : span;


        Span childSpan = null;
        try {
            childSpan = SessionTelemetry.this.tracer.spanBuilder(operation)
                    .setParent(io.opentelemetry.context.Context.current().with(span)).startSpan();

            if (childSpan != null) {
                if (attributes != null) {
                    for (Map.Entry<?, ?> entry : attributes.entrySet()) {
                        childSpan.setAttribute(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                // These fixed attributes are set after the caller's, so they replace same-named
                // entries, except peerId. Given {peerId: "p2", step: "join"}, the child keeps
                // peerId "p2" and also gets step "join".
                childSpan.setAttribute("roomId", SessionTelemetry.roomId);
                if (attributes == null || !attributes.containsKey("peerId"))
                    childSpan.setAttribute("peerId", SessionTelemetry.peerId);

                childSpan.setAttribute("sdkName", SessionTelemetry.sdkName);
                childSpan.setAttribute("sdkVersion", SessionTelemetry.sdkVersion);
            }

        } catch (Exception e) {
            SessionLogs.log("Error in VideoSDKTelemetry :: trace() \n " + e.getMessage(), "DEBUG");
            Timber.tag("StreamKit").e("VideoSDKTelemetry trace() : %s", e.getMessage());
        }

        return childSpan;
    }

}
