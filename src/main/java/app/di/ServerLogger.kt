/*
 * A global entry point for event logging: init builds the logger component from the application
 * and base URL and hands this object to it, after which logEvent forwards events to
 * serverLoggerManager.
 */
package app.di

import android.app.Application
import android.util.Log
import app.di.component.AppComponent
import app.di.component.LoggerModule

object ServerLogger : ServerLoggerHolder() {
    private const val TAG = "ServerLogger"
    fun logEvent(
        eventName: String, properties: Map<String, Any>
    ) {
        // Events sent before init are dropped and only logged as an error.
        try {
            if (!this.isInitialized) {
                throw Exception("server logger is not initialized")
            }
            serverLoggerManager.sendWebviewLog(eventName, properties)
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "")
        }
    }

    fun init(application: Application, baseUrl: String) {
        AppComponent
            .builder()
            .module(LoggerModule(application, baseUrl))
            .build()
            .onResult(this@ServerLogger)
    }
}
