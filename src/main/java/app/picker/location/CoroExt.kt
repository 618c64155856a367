/*
 * Launches the block in the given scope and logs, instead of rethrowing, any Throwable it throws,
 * using its message.
 */
package app.picker.location

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun safeLaunch(
    scope: CoroutineScope,
    coroutine: suspend CoroutineScope.() -> Unit
) {
    scope.launch {
        try {
            coroutine()
        } catch (ex: Throwable) {
            Log.d("Coro-Exception", ex.message.toString())
        }
    }
}
