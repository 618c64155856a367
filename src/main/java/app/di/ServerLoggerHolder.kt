/*
 * Holds the lateinit manager and reports whether it is set.
 */
package app.di

open class ServerLoggerHolder {
    lateinit var serverLoggerManager: ServerLoggerManager
    val isInitialized: Boolean
        get() = this@ServerLoggerHolder::serverLoggerManager.isInitialized
}
