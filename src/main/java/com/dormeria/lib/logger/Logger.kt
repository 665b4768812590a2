/*
 * Writes debug lines under the fixed tag Dormeria, prefixed with the caller's simple class name,
 * and checks whether that tag is loggable.
 */
package com.dormeria.lib.logger

import android.util.Log

enum class Severity(val priority: Int) { DEBUG(Log.DEBUG) }

object Logger {
    fun isLoggable(severity: Severity) = Log.isLoggable("Dormeria", severity.priority)

    fun logDebug(tag: Any, message: String) = Log.d("Dormeria", "${tag.javaClass.simpleName}: $message")
}
