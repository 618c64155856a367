/*
 * Sets up the app process at launch. It builds the dependency component, replaces every Timber
 * tree with one that forwards only error-level logs to Crashlytics, fills the shared AppInfo
 * fields, and registers a SessionTracker for activity lifecycle events. It then points the GraphQL
 * client and the server logger at URLs from ApiEndpoints. The class also serves as the NetworkApi
 * implementation and hands out a new Session object on each getSession call.
 */
package com.evlatia.sobatapp

import android.util.Log
import androidx.multidex.MultiDexApplication
import app.endpoints.ApiEndpoints
import app.di.ServerLogger
import app.graphql.client.GraphqlClient
import app.graphql.client.source.cloud.api.GraphqlEndpoint
import app.info.AppInfo
import app.network.NetworkApi
import app.network.model.Session
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evlatia.sobatapp.context.AppContextHolder
import com.evlatia.sobatapp.context.DaggerSobatModuleComponent
import com.evlatia.sobatapp.context.SobatMarker
import com.evlatia.sobatapp.lifecycle.SessionTracker
import okhttp3.Response
import timber.log.Timber

class SobatMainApplication : MultiDexApplication(), NetworkApi {

    /**
     * Assigned at the start of onCreate, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appComponent: SobatMarker

    private fun initConfig() {
        val pkgName = "com.evlatia.sobatapp"
        AppInfo.packageName = pkgName
        AppInfo.versionCode = com.evlatia.sobatapp.util.AppInfo.getVersionCode(applicationContext)
        AppInfo.version = com.evlatia.sobatapp.util.AppInfo.getVersionName(applicationContext)
    }

    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(SessionTracker())
    }

    override fun onCreate() {
        super.onCreate()

        //INITIALIZE DI
        appComponent = DaggerSobatModuleComponent.builder()
                .setSobatModule(AppContextHolder(this))
                .build()

        // Uprooting first leaves CrashReportingTree as the only planted tree, so Timber messages
        // below error level go nowhere.
        Timber.uprootAll()
        Timber.plant(CrashReportingTree())

        initConfig()
        registerActivityCallbacks()

        // Set before GraphqlClient.init so the endpoint field already holds this URL when the
        // client is initialised.
        GraphqlEndpoint.graphqlUrl = ApiEndpoints.graphqlUrl
        GraphqlClient.init(this)
        ServerLogger.init(this, ApiEndpoints.apiUrl)
    }

    /**
     * Builds a fresh Session on every call instead of caching one.
     */
    override fun getSession(): Session {
        val session = Session()
        session.setUserAgent("")
        session.setBaseUrl("")
        session.setToken("")
        return session
    }

    override fun addCookie(cookie: Response?) {}

    override fun saveCookies(cookie: Response?, keepSession: Boolean, overwrite: Boolean) {}

    override fun setBaseUrl(baseUrl: String?) {}

    override fun clearCookies() {}

    override fun addRequestCookie(cookie: Response?) {}

    override fun setUserAgent(userAgent: String?) {}

    override fun refresh() {}

    private class CrashReportingTree : Timber.Tree() {
        override fun log(
                priority: Int,
                tag: String?,
                message: String,
                t: Throwable?
        ) {
            // Log.ERROR is 6, so only ERROR and ASSERT (7) get through.
            if (priority < Log.ERROR) {
                return
            }

            // Without a throwable, the message is wrapped in an Exception so the line still
            // carries text, e.g. tag "Net" and message "timeout" log "E/Net: java.lang.Exception:
            // timeout"; with a throwable, only its toString is logged and the message is left out.
            FirebaseCrashlytics.getInstance().log("E/" + tag + ": " + (t ?: Exception(message)))
        }
    }
}
