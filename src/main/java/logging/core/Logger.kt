package logging.core

import timber.log.Timber

/**
 * Debug logging through Timber's planted trees.
 */
object Logger {
    fun log(format: String, vararg args: Any?) {
        Timber.d(format, *args)
    }
}
