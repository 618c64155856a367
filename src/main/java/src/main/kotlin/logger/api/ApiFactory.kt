package logger.api

import app.analytics.UserAgent
import g.u
import g.x
import i.s
import i.y.a.a

/**
 * Builds a MitraLogApi for the given baseUrl; each call builds a new one.
 */
object ApiFactory {

    fun createApi(baseUrl: String): MitraLogApi {

        val client = x.b_2()
        val builder = s.b_2()
        builder.a(baseUrl)
        builder.a(a.a())
        client.a(createInterceptor())
        builder.a(client.a())

        val retrofit = builder.a()
        return retrofit.a(MitraLogApi::class.java)
    }


    // Adds the app's User-Agent header to every outgoing request
    private fun createInterceptor() = u { chain ->
        val request = chain.k().f()
        // UserAgent.buildUserAgent() is called inside the interceptor, so the header is rebuilt
        // each time it runs.
        request.b("User-Agent", UserAgent.buildUserAgent())
        val newRequest = request.a()
        chain.a(newRequest)
    }
}
