package com.evlatia.sobatapp.context

import android.content.Context

/**
 * AppContextHolder is the class which holds the application context
 */
class AppContextHolder(private val context: Context) {

    /**
     * Returns the application context, never the passed one, avoiding activity leaks.
     */
    fun getAppContext(): Context = context.applicationContext
}
