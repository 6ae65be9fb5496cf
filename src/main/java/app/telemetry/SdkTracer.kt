/*
 * Fans tracing calls out to every registered TraceOutput, turning attribute values into strings
 * (null becomes "null") before forwarding them. startSpanWithParent makes a random UUID id and
 * returns a SpanScope holding it with the start time and parent id; endSpan later uses that scope
 * to compute a duration. The event, message and status methods all end in the outputs' sendEvent,
 * passing a span id or message as its third argument. Outputs must be added before calls are made,
 * because nothing is replayed to an output added later.
 */
package app.telemetry

import android.util.Log
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.context.Scope
import java.util.UUID

/**
 * SdkTracer - singleton that forwards spans and events to every registered output.
 */
object SdkTracer {
    /**
     * Registration order is delivery order, and the list lives for the whole process because this
     * is a singleton object.
     */
    private val outputs = mutableListOf<TraceOutput>()

    @JvmStatic
    fun addOutput(output: TraceOutput) {
        // An output already present by equals is not added again, so it is never called twice for
        // one call.
        if (!outputs.contains(output)) {
            outputs.add(output)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun startSpan(spanName: String, attributes: Map<String, Any?>? = null): SpanScope {
        return startSpanWithParent(spanName, attributes, null)
    }

    @JvmStatic
    @JvmOverloads
    fun startSpanWithParent(spanName: String, attributes: Map<String, Any?>? = null, parent: Any? = null): SpanScope {
        val startTime = System.currentTimeMillis()
        // Example: {count=3, user=null} becomes {count="3", user="null"}, and a null map becomes
        // empty.
        val stringAttributes = attributes?.mapValues { it.value?.toString() ?: "null" } ?: emptyMap()

        return try {
            val id = UUID.randomUUID().toString()
            // A SpanScope parent gives its own id and a Span parent gives its span context's span id.
            // Any other object, or null, gives no parent.
            val parentId = when (parent) {
                is SpanScope -> parent.id
                is Span -> parent.spanContext.spanId
                else -> null
            }

            // 1. Start the span in every output
            outputs.forEach { output ->
                output.startSpan(id, spanName, parentId, stringAttributes)
            }

            // 2. Return internal scope
            SpanScope(id, spanName, startTime, stringAttributes, parentId)
        } catch (e: Exception) {
            // On failure the id and parent are computed again, with a failing parent lookup
            // reduced to no parent, and every output is called again. An exception thrown by an
            // output at this point reaches the caller.
            Log.e("MediaCore", "SdkTracer startSpan failed: ${e.message}")
            val id = UUID.randomUUID().toString()
            val parentId = try {
                when (parent) {
                    is SpanScope -> parent.id
                    is Span -> parent.spanContext.spanId
                    else -> null
                }
            } catch (e: Exception) { null }
            outputs.forEach { output ->
                output.startSpan(id, spanName, parentId, stringAttributes)
            }
            SpanScope(id, spanName, startTime, stringAttributes, parentId)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, attributes: Map<String, Any?>? = null) {
        logEventWithCategory(name, attributes, null, Category.STANDARD)
    }

    @JvmStatic
    @JvmOverloads
    fun logEventInSpan(name: String, attributes: Map<String, Any?>? = null, spanScope: SpanScope? = null) {
        logEventWithCategory(name, attributes, spanScope, Category.STANDARD)
    }

    @JvmStatic
    @JvmOverloads
    fun logEventWithCategory(name: String, attributes: Map<String, Any?>? = null, spanScope: SpanScope? = null, category: Category = Category.STANDARD) {
        val stringAttributes = attributes?.mapValues { it.value?.toString() ?: "null" } ?: emptyMap()
        // A null scope means the event carries no span id.
        val spanId = spanScope?.id ?: spanScope?.span?.spanContext?.spanId

        outputs.forEach { output ->
            output.sendEvent(name, stringAttributes, spanId, category)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun recordScopedStatus(name: String, attributes: Map<String, Any?>? = null, spanScope: SpanScope? = null, status: StatusCode, message: String) {
        val statusAttributes = (attributes?.toMutableMap() ?: mutableMapOf()).apply {
            // Status OK adds nothing. Any other status adds "status" and "message" keys, replacing
            // caller attributes with those names.
            if (status != StatusCode.OK) {
                this["status"] = status.toString()
                this["message"] = message
            }
        }
        logEventWithCategory(name, statusAttributes, spanScope, Category.STANDARD)
    }

    @JvmStatic
    @JvmOverloads
    fun logMessage(name: String, attributes: Map<String, Any?>? = null, message: String? = null) {
        logMessageWithCategory(name, attributes, message, Category.STANDARD)
    }

    @JvmStatic
    @JvmOverloads
    fun logMessageWithCategory(name: String, attributes: Map<String, Any?>?, message: String?, category: Category = Category.STANDARD) {
        // The text also goes in a "message" attribute, as the status methods send it, to be recorded.
        val stringAttributes = (attributes?.mapValues { it.value?.toString() ?: "null" } ?: emptyMap()) +
            listOfNotNull(message?.let { "message" to it })

        // The message travels in the argument that the other event methods use for a span id.
        outputs.forEach { output ->
            output.sendEvent(name, stringAttributes, message, category)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logSpanEvent(name: String, attributes: Map<String, Any?>? = null, span: Span? = null) {
        logSpanEventWithCategory(name, attributes, span, Category.STANDARD)
    }

    @JvmStatic
    @JvmOverloads
    fun logSpanEventWithCategory(name: String, attributes: Map<String, Any?>?, span: Span?, category: Category = Category.STANDARD) {
        // With no span given, the event is sent with a null span id.
        val spanId = span?.spanContext?.spanId
        val stringAttributes = attributes?.mapValues { it.value?.toString() ?: "null" } ?: emptyMap()

        outputs.forEach { output ->
            output.sendEvent(name, stringAttributes, spanId, category)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun recordSpanStatus(name: String, attributes: Map<String, Any?>? = null, span: Span? = null, status: StatusCode, message: String) {
        val statusAttributes = (attributes?.toMutableMap() ?: mutableMapOf()).apply {
            if (status != StatusCode.OK) {
                this["status"] = status.toString()
                this["message"] = message
            }
        }
        logSpanEventWithCategory(name, statusAttributes, span, Category.STANDARD)
    }

    @JvmStatic
    @JvmOverloads
    fun recordStatus(name: String, attributes: Map<String, Any?>? = null, status: StatusCode, message: String) {
        recordSpanStatus(name, attributes, null, status, message)
    }

    @JvmStatic
    fun endSpan(spanScope: SpanScope?, success: Boolean, message: String) {
        if (spanScope == null) return
        // Wall-clock elapsed time: a span started at 1000 and ended at 1250 gives 250 ms.
        val durationMs = System.currentTimeMillis() - spanScope.startTime

        outputs.forEach { output ->
            output.endSpan(spanScope.id, spanScope.name, durationMs, success, message)
        }
    }

    @JvmStatic
    fun closeScope(span: Span?, scope: Scope?, success: Boolean, message: String) {
        // Only the scope is touched here; outputs are not told, so endSpan is still needed to
        // report completion.
        scope?.close()
    }

    @JvmStatic
    fun recordException(e: Throwable?) {
        if (e == null) return
        // A null throwable is skipped, and any exception from these calls is logged under the
        // MediaCore tag and swallowed, so recording never throws to the caller.
        try {
            Span.current().recordException(e)
            Span.current().setStatus(StatusCode.ERROR, e.message ?: "Unknown error")
        } catch (ex: Exception) {
            Log.e("MediaCore", "SdkTracer recordException failed: ${ex.message}")
        }
    }
}
