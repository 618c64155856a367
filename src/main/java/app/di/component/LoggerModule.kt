/*
 * Hand-wired factory that builds the logging dependencies from an Application and a base URL. It
 * provides a Retrofit API for that URL, a repository wrapping a given API, a SessionStore-backed
 * session and the shared response source from ResponseSourceProvider.
 */
package app.di.component

import android.app.Application
import app.user.session.SessionStore
import app.user.session.UserSession
import graphql.data.source.ResponseSource
import graphql.domain.provider.ResponseSourceProvider
import logger.api.ApiFactory
import logger.api.MitraLogApi
import logger.repository.LogApiRepository
import logger.repository.LogRepository

class LoggerModule(private val application: Application, private val baseUrl: String) {

    fun provideApplication(): Application {
        return application
    }

    fun provideRepository(): ResponseSource {
        return ResponseSourceProvider.getInstance().getSource()
    }

    fun provideApi(): MitraLogApi {
        // Each call builds a new client through ApiFactory, since nothing is cached here; pass the
        // result to createRepository.
        return ApiFactory.createApi(baseUrl)
    }

    fun provideUserSession(): UserSession {
        return SessionStore(application)
    }

    fun createRepository(api: MitraLogApi): LogRepository {
        return LogApiRepository(api)
    }

}
