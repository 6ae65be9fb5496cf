/*
 * Wraps android.util.Log and passes tag and message straight through; debug and d both log at
 * debug level, and exception also hands over the throwable so its stack trace is logged.
 */
package co.classplus.app.utils

import android.util.Log

object Logger {
    fun verbose(tag: String, message: String) { Log.v(tag, message) }

    fun debug(tag: String, message: String) { Log.d(tag, message) }

    fun d(tag: String, message: String) { Log.d(tag, message) }

    fun warn(tag: String, message: String) { Log.w(tag, message) }

    fun error(tag: String, message: String) { Log.e(tag, message) }

    fun exception(tag: String, message: String, throwable: Throwable) { Log.e(tag, message, throwable) }
}
