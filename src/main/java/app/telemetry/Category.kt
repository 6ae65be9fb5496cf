package app.telemetry

/**
 * Category of a tracer event.
 */
enum class Category {
    STANDARD,
    REALTIME
}
