/*
 * Hands any Exception to Timber.e, logging it at error level with no extra message.
 */
package co.classplus.app.utils

import timber.log.Timber

object ErrorLogger {
    @JvmStatic
    fun logException(ex: Exception) {
        Timber.e(ex)
    }
}
