package app.telemetry

import io.opentelemetry.api.trace.Span
import io.opentelemetry.context.Scope

/**
 * SpanScope configuration/state container
 */
data class SpanScope(
    val id: String,
    val name: String,
    val startTime: Long,
    val attributes: Map<String, String>,
    val parentId: String?,
    val span: Span? = null,
    val scope: Scope? = null
)
