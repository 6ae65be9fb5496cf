/*
 * Adapts tracer callbacks to SessionTelemetry and keeps the client spans it creates in a map keyed
 * by tracer span id, so later child spans, events and span ends can find them. Every callback made
 * while SessionTelemetry.getInstance() returns null is wrapped in a closure and queued. The first
 * startSpan that sees a live client replays the queue once, in arrival order, so queued events and
 * ends wait for such a span start. The sendToTelemetry attribute is removed before attributes are
 * forwarded. A span leaves the map when it ends.
 */
package app.telemetry

import android.util.Log
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode
import session.SessionTelemetry
import java.util.concurrent.ConcurrentHashMap

/**
 * TelemetryOutput - forwards tracer spans and events to SessionTelemetry, queueing calls until it is available
 */
class TelemetryOutput : TraceOutput {
    /**
     * A span is stored only when trace returns non-null, so ends and children of filtered spans
     * find nothing here.
     */
    private val spans = ConcurrentHashMap<String, Span>()
    private val pendingCalls = java.util.Collections.synchronizedList(mutableListOf<() -> Unit>())
    /**
     * Set before the replay, so calls replayed from the queue cannot trigger a second flush.
     */
    private val flushed = java.util.concurrent.atomic.AtomicBoolean(false)
    var minLevel: LogLevel = LogLevel.INFO

    override fun sendEvent(name: String, attributes: Map<String, String>, message: String?, category: Category) {
        if (SessionTelemetry.getInstance() == null) {
            pendingCalls.add { sendEvent(name, attributes, message, category) }
            return
        }

        try {
            // An absent flag means send; any value other than "true", in any letter case,
            // suppresses the event.
            val sendToTelemetry = attributes["sendToTelemetry"]?.toBoolean() ?: true
            if (!sendToTelemetry) return

            val telemetryClient = SessionTelemetry.getInstance() ?: return
            // Filter out sendToTelemetry from attributes
            val telemetryAttributes = HashMap<String, Any?>()
            for ((key, value) in attributes) {
                if (key != "sendToTelemetry") {
                    telemetryAttributes[key] = value
                }
            }
            // mark events as coming from the SDK tracer
            telemetryAttributes["trace.mechanism"] = "sdk-tracer"
            // The message doubles as a span key: when it matches a stored tracer id, the event
            // attaches to that span; otherwise the parent is null.
            val span = telemetryClient.trace(name, telemetryAttributes, message?.let { spans[it] })
            span?.let {
                telemetryClient.recordEvent(it, StatusCode.OK, "SUCCESS")
            }
        } catch (e: Exception) {
            Log.e("TelemetryOutput", "Error sending telemetry event: ${e.message}")
        }
    }

    override fun startSpan(id: String, name: String, parentId: String?, attributes: Map<String, String>) {
        // First call with a live instance means SessionTelemetry has been initialized — flush pending
        if (SessionTelemetry.getInstance() != null && flushed.compareAndSet(false, true)) {
            // Replaying first means spans queued earlier are already stored before this span looks
            // up its parent.
            flushPending()
        }

        if (SessionTelemetry.getInstance() == null) {
            pendingCalls.add { startSpan(id, name, parentId, attributes) }
            return
        }

        try {
            // Check if starting a span via output is allowed
            val sendSpanTelemetry = attributes["sendToTelemetry"]?.toBoolean() ?: true
            // Filter out REALTIME category spans
            if (attributes["category"] == "REALTIME") return
            if (!sendSpanTelemetry) return

            // client-side level filtering for logs
            val levelStr = attributes["level"] ?: "INFO"
            // Unknown level names fall back to INFO: "warn" becomes WARN and "verbose" becomes
            // INFO.
            val level = try { LogLevel.valueOf(levelStr.uppercase()) } catch (e: Exception) { LogLevel.INFO }
            // With minLevel INFO(4), a span tagged ALL(2) is dropped and one tagged ERROR(6)
            // passes.
            if (!LogLevel.isEnabled(level, minLevel)) return

            val telemetryClient = SessionTelemetry.getInstance() ?: return
            // Filter out sendToTelemetry from attributes
            val telemetryAttributes = HashMap<String, Any?>()
            for ((key, value) in attributes) {
                if (key != "sendToTelemetry") {
                    telemetryAttributes[key] = value
                }
            }
            val span = telemetryClient.trace(name, telemetryAttributes, parentId?.let { spans[it] })
            if (span != null) {
                spans[id] = span
            }
        } catch (e: Exception) {
            Log.e("TelemetryOutput", "Error starting telemetry span: ${e.message}")
        }
    }

    override fun endSpan(id: String, name: String, durationMs: Long, success: Boolean, message: String) {
        if (SessionTelemetry.getInstance() == null) {
            pendingCalls.add { endSpan(id, name, durationMs, success, message) }
            return
        }

        try {
            // Spans that were never stored, because they were filtered or traced as null, end
            // silently.
            val span = spans.remove(id) ?: return
            val telemetryClient = SessionTelemetry.getInstance() ?: return

            // Record completion
            telemetryClient.recordEvent(
                span,
                if (success) StatusCode.OK else StatusCode.ERROR,
                message
            )
        } catch (e: Exception) {
            Log.e("TelemetryOutput", "Error ending telemetry span: ${e.message}")
        }
    }

    private fun flushPending() {
        // Replaying a copy keeps the closures from running over the list being cleared; the copy
        // and the clear hold the list's lock, so a call queued meanwhile is in one or the other.
        val toFlush = synchronized(pendingCalls) { ArrayList(pendingCalls).also { pendingCalls.clear() } }
        toFlush.forEach { it.invoke() }
    }
}
