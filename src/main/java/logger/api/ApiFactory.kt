/*
 * Builds a Retrofit implementation of MitraLogApi for a given base URL. It uses Gson for request
 * and response bodies, over an OkHttp client whose interceptor stamps each request with the app's
 * User-Agent.
 */
package logger.api

import app.analytics.UserAgent
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {

    fun createApi(baseUrl: String): MitraLogApi {

        val client = OkHttpClient.Builder()
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        builder.addConverterFactory(GsonConverterFactory.create())
        client.addInterceptor(createInterceptor())
        builder.client(client.build())

        val retrofit = builder.build()
        return retrofit.create(MitraLogApi::class.java)
    }


    // Adds the app's User-Agent header to every outgoing request
    private fun createInterceptor() = Interceptor { chain ->
        val request = chain.request().newBuilder()
        // header() replaces any User-Agent already on the request, and buildUserAgent runs for
        // each request rather than once.
        request.header("User-Agent", UserAgent.buildUserAgent())
        chain.proceed(request.build())
    }
}
