package app.telemetry

/**
 * TraceOutput - a destination that SdkTracer fans spans and events out to.
 */
interface TraceOutput {
    fun startSpan(id: String, name: String, parentId: String?, attributes: Map<String, String>)

    fun endSpan(id: String, name: String, durationMs: Long, success: Boolean, message: String)

    fun sendEvent(name: String, attributes: Map<String, String>, message: String?, category: Category)
}
