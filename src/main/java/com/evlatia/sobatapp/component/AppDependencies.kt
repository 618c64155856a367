/*
 * Supplies the app context, a response source fetched from its provider on every read of storage,
 * and a new user session object for each createUserSession call.
 */
package com.evlatia.sobatapp.component

import android.content.Context
import graphql.domain.provider.ResponseSourceProvider
import graphql.data.source.ResponseSource
import app.user.session.SessionStore
import app.user.session.UserSession

class AppDependencies(
    val appContext: Context
) {
    val storage: ResponseSource get() = ResponseSourceProvider.getInstance().getSource()

    fun createUserSession(): UserSession {
        return SessionStore(appContext)
    }
}
