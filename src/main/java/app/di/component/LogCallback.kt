/*
 * Single-method callback that hands a ServerLoggerHolder to its implementer.
 */
package app.di.component

import app.di.ServerLoggerHolder

interface LogCallback {
    fun onResult(holder: ServerLoggerHolder)
}
