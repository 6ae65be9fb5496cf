/*
 * Orders levels by numeric priority; isEnabled admits a level at or above the configured one, e.g.
 * WARN(5) passes INFO(4) but ALL(2) fails.
 */
package app.telemetry

/**
 * Log levels used to filter telemetry spans by priority.
 */
enum class LogLevel(val priority: Int) {
    ERROR(6),
    WARN(5),
    INFO(4),
    ALL(2);

    companion object {
        private val DEFAULT = INFO

        fun isEnabled(messageLevel: LogLevel, configuredLevel: LogLevel): Boolean {
            return messageLevel.priority >= configuredLevel.priority
        }
    }
}
