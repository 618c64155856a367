package logging.core

import timber.log.Timber

/**
 * Error logging through Timber's planted trees; the crash-reporting tree forwards errors.
 */
object ErrorLogger {
    fun log(throwable: Throwable, message: String) {
        Timber.e(throwable, message)
    }
}
