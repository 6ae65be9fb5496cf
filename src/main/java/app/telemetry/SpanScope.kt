package app.telemetry

import ru.i_2
import uu.o_2

/**
 * SpanScope configuration/state container
 */
data class SpanScope(
    val id: String,
    val name: String,
    val startTime: Long,
    val attributes: Map<String, String>,
    val parentId: String?,
    val span: i_2? = null,
    val scope: o_2? = null
)
