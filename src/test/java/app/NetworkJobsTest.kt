/*
 * Robolectric tests that drive the app through MainActivity, the GraphQL response source and the
 * OkHttp client, and check what reaches standIn: location tracks, GraphQL operations, cache rows
 * and logged events. Tests read standIn's counts before acting, so entries left by earlier tests
 * are not mistaken for new ones. The last tests check cache keys, retry counts against a loopback
 * HttpServer, and small helpers directly.
 */
package app

import app.analytics.Stopwatch
import app.analytics.UserAgent
import app.di.ServerLogger
import app.di.resolver.SobatInfoUseCase
import app.graphql.CacheKeyGenerator
import app.graphql.client.GraphqlClient
import app.graphql.model.CacheStrategy
import app.graphql.model.GraphqlCacheStrategy
import app.graphql.model.GraphqlRequest
import app.network.converter.StringConverterFactory
import app.network.NetworkApi
import app.network.NetworkClientFactory
import app.user.session.SessionStore
import com.evlatia.sobatapp.MainActivity
import com.evlatia.sobatapp.awaitOnMain
import com.evlatia.sobatapp.freshNetworkClients
import com.evlatia.sobatapp.giveAppIdentity
import com.evlatia.sobatapp.locationOn
import com.evlatia.sobatapp.logIn
import com.evlatia.sobatapp.runOffMain
import com.evlatia.sobatapp.settle
import com.evlatia.sobatapp.standIn
import com.evlatia.sobatapp.util.DateFormatter
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import graphql.domain.provider.ResponseSourceProvider
import logger.payload.LogResult
import logger.payload.SobatInfo
import logger.payload.SobatInfoResponse
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startNetworkClientsForThisApp() = freshNetworkClients()

    private val sobatInfoQuery = "query sobatappGetSobatInfo() { sobatappGetSobatInfo { area_id area_name } }"

    /**
     * Only the area fields vary; sobat_id s-1 and user_id u-1 are what the info assertions expect
     * back.
     */
    private fun record(areaId: String, areaName: String) = JsonObject().apply {
        addProperty("sobat_id", "s-1")
        addProperty("user_id", "u-1")
        addProperty("area_id", areaId)
        addProperty("area_name", areaName)
    }

    @Test
    fun mainActivityTracksTheLocationOfASignedInUser() {
        giveAppIdentity()
        logIn("tracker-1")
        locationOn(-6.2, 106.8)
        // Counting first means a track left by an earlier test cannot satisfy the wait below.
        val before = standIn.tracks().size

        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertTrue(awaitOnMain { standIn.tracks().size > before })
        val track = standIn.tracks().last()
        assertEquals("tracker-1", track.userId)
        assertEquals(-6.2, track.latitude, 1e-9)
        assertEquals(106.8, track.longitude, 1e-9)
        assertEquals("android-apps", track.deviceSource)
    }

    @Test
    fun mainActivitySendsNoTrackWhenLoggedOut() {
        giveAppIdentity()
        locationOn(-6.2, 106.8)
        val before = standIn.operations().size

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // An equal count proves nothing if work started by the activity has not run yet, so
        // settle() comes before the comparison.
        settle()

        assertEquals(before, standIn.operations().size)
    }

    @Test
    fun sobatInfoIsTheUsersRecordOrEmptyOnAnError() {
        val source = ResponseSourceProvider.getInstance().getSource()
        logIn("info-1")
        standIn.putSobatInfo("info-1", record("A7", "Jakarta"))
        val info = runOffMain { SobatInfoUseCase(source).getSobatInfo() }
        // SobatInfo's second argument has no counterpart among record's four properties and is
        // expected to stay empty.
        assertEquals(SobatInfo("s-1", "", "u-1", "A7", "Jakarta"), info)

        logIn("info-without-record")
        assertEquals(SobatInfo(), runOffMain { SobatInfoUseCase(source).getSobatInfo() })
    }

    @Test
    fun errorFreeAnswersAreCachedUnderTheKeyAndErrorsAreNot() {
        val source = ResponseSourceProvider.getInstance().getSource()
        val strategy = GraphqlCacheStrategy.Builder(CacheStrategy.ALWAYS_CLOUD).build()
        val keys = CacheKeyGenerator(SessionStore(app))
        val dao = GraphqlClient.getDatabase().graphqlDao()
        // The DAO is queried off the main thread, on a fresh single-thread executor, and get()
        // blocks until the row or null comes back.
        val cached = { request: GraphqlRequest ->
            Executors.newSingleThreadExecutor().submit<Any?> {
                // The key is rebuilt the same way for the check: hashKey of the request's
                // toString() with the strategy's session flag.
                dao.getCache(keys.hashKey(request.toString(), strategy.isSessionIncluded))
            }.get() as com.evlatia.graphql.data.db.GraphqlDatabaseModel?
        }

        logIn("cache-1")
        standIn.putSobatInfo("cache-1", record("B1", "Bandung"))
        val request = GraphqlRequest(sobatInfoQuery, SobatInfoResponse::class.java)
        val startedAt = System.currentTimeMillis()
        val registry = runOffMain { source.fetchResponse(listOf(request), strategy) }
        assertEquals("Bandung", registry.getInstance<SobatInfoResponse>(SobatInfoResponse::class.java).sobatInfo.areaName)
        val row = cached(request)!!
        assertTrue(row.value.contains("Bandung"))
        // CacheManager stores now plus expiry, so with a 30-minute expiry (30 * 60_000 = 1,800,000
        // ms) a row written after startedAt expires no earlier than startedAt + 1,800,000.
        assertTrue(row.expiredTime >= startedAt + 30 * 60_000L)

        logIn("cache-without-record")
        // The trailing space makes the query text differ from the first request's, and the
        // signed-in user is now one with no record.
        val failing = GraphqlRequest("$sobatInfoQuery ", SobatInfoResponse::class.java)
        val failed = runOffMain { source.fetchResponse(listOf(failing), strategy) }
        assertEquals(1, failed.getErrors(SobatInfoResponse::class.java).size)
        assertNull(cached(failing))

        // A lookup matches its own key only: no wildcards, no case folding.
        Executors.newSingleThreadExecutor().submit {
            dao.insertCache(com.evlatia.graphql.data.db.GraphqlDatabaseModel().apply { key = "k_1"; value = "v"; expiredTime = 1 })
        }.get()
        val lookUp = { key: String -> Executors.newSingleThreadExecutor().submit<Any?> { dao.getCache(key) }.get() }
        // kx1 would match k_1 if _ were read as a LIKE wildcard, and K_1 would match only under
        // case folding.
        assertNull(lookUp("kx1"))
        assertNull(lookUp("K_1"))
        assertTrue(lookUp("k_1") != null)
    }

    @Test
    fun sessionStopPostsOneEventWithSessionDeviceAppAndAreaFields() {
        giveAppIdentity()
        logIn("events-1")
        standIn.putSobatInfo("events-1", record("C3", "Surabaya"))
        val before = standIn.events().size

        // pause() and stop() after setup() take the activity through its stop callbacks, which is
        // what ends the session here.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()

        assertTrue(awaitOnMain { standIn.events().size > before })
        settle()
        // settle() lets any extra post arrive first, so requiring exactly before + 1 rules out a
        // duplicate session event.
        assertEquals(before + 1, standIn.events().size)
        val event = standIn.events().last()
        assertEquals("Sobat Session", event.get("event").asString)
        val properties = event.getAsJsonObject("properties")
        assertEquals("Open SobatApp", properties.get("session_name").asString)
        // These values depend on the clock and the device, so only their presence is checked.
        for (key in listOf("start_time", "end_time", "duration_sec", "model", "app_version", "network", "carrier")) {
            assertTrue(key, properties.has(key))
        }
        assertEquals("events-1", properties.get("UserID").asString)
        assertTrue(properties.get("is_login").asBoolean)
        assertEquals("C3", properties.get("area_id").asString)
        assertEquals("Surabaya", properties.get("area_name").asString)

        // Two events logged together each arrive with their own properties.
        ServerLogger.logEvent("first", mapOf("n" to 1))
        ServerLogger.logEvent("second", mapOf("n" to 2))
        val pair = { standIn.events().filter { it.get("event").asString in setOf("first", "second") } }
        assertTrue(awaitOnMain { pair().size == 2 })
        // associate maps each event name to its n; if the two events shared one properties map,
        // both would show the same number.
        assertEquals(mapOf("first" to 1, "second" to 2),
            pair().associate { it.get("event").asString to it.getAsJsonObject("properties").get("n").asInt })
    }

    /**
     * The GraphQL client's OkHttp stack against a loopback server that answers [codes] in turn (the
     * last one repeats), each with a body: the answer's code, how many requests reached the server
     * and over how many connections.
     */
    private fun codeAndRequestsThroughTheClient(vararg codes: Int): Triple<Int, Int, Int> {
        // Atomic and concurrent-set counters, because the server's handler thread and the test
        // thread both touch them.
        val requests = AtomicInteger()
        val connections = java.util.concurrent.ConcurrentHashMap.newKeySet<Int>()
        // Port 0 lets the system pick a free loopback port, read back from server.address below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val count = requests.incrementAndGet()
            // Each client connection has its own source port, so the number of distinct ports is
            // the number of connections.
            connections.add(exchange.remoteAddress.port)
            val body = "answer $count".toByteArray()
            // With codes 503, 200: request 1 gets 503, and request 2 and every later one get 200;
            // with just 503, every request gets 503.
            exchange.sendResponseHeaders(codes[minOf(count - 1, codes.size - 1)], body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/"
            val client = NetworkClientFactory.create(app, url, app as NetworkApi, SessionStore(app)).callFactory()
            // use closes the response even on the return inside it, and the counts are read before
            // finally stops the server.
            client.newCall(Request.Builder().url(url).build()).execute().use { return Triple(it.code(), requests.get(), connections.size) }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun serverErrorsAreRetriedThroughTheClientThenReturned() {
        // The inner interceptor's retry gets the 200 on its first retry; the outer one sees only that.
        // Each dropped answer is closed, so its connection serves the retry.
        assertEquals(Triple(200, 2, 1), codeAndRequestsThroughTheClient(503, 200))
        // Each of the outer interceptor's 4 calls runs the inner one's 4: 16 requests, then the 503.
        assertEquals(Triple(503, 16, 1), codeAndRequestsThroughTheClient(503))
        // Any other code ends the retries at once.
        assertEquals(Triple(404, 1, 1), codeAndRequestsThroughTheClient(404, 200))
    }

    @Test
    fun cacheKeysAreMd5OfTheKeyWithTheUserIdOnlyWhenAsked() {
        // and 255 turns a signed byte such as -1 into 255, written ff, so each byte gives two
        // lowercase hex digits.
        fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it.toInt() and 255) }
        logIn("key-user")
        val keys = CacheKeyGenerator(SessionStore(app))
        assertEquals(md5("q"), keys.hashKey("q", false))
        // The user id is appended after the key: q and key-user are hashed as qkey-user.
        assertEquals(md5("qkey-user"), keys.hashKey("q", true))
        // With no SessionStore the user id is left out even when asked, giving the plain hash of
        // q.
        assertEquals(md5("q"), CacheKeyGenerator(null).hashKey("q", true))
        assertNotEquals(keys.hashKey("q", true), keys.hashKey("q", false))
    }

    @Test
    fun smallNetworkPiecesFollowTheirRules() {
        val strategy = GraphqlCacheStrategy.Builder(CacheStrategy.CACHE_FIRST).build()
        // 30 * 60_000 = 1,800,000 ms, a 30-minute default expiry, and the session is included by
        // default.
        assertEquals(30 * 60_000L, strategy.expiryTime)
        assertTrue(strategy.isSessionIncluded)

        // A stop without a matching start gives Pending, and so does a second stop after one
        // start, so each start is used up by one stop.
        assertEquals(LogResult.Pending, Stopwatch.stop("never-started"))
        Stopwatch.start("twice")
        assertTrue(Stopwatch.stop("twice") is LogResult.Success)
        assertEquals(LogResult.Pending, Stopwatch.stop("twice"))

        val agent = System.getProperty("http.agent")
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // The Dalvik/2.1.0 token is replaced and the part in parentheses is kept as it was.
        assertEquals("DemoApp/1.0 (Linux; U; Android 15)", UserAgent.buildUserAgent())
        // System.setProperty rejects a null value, so a property that was unset is cleared instead
        // of restored.
        if (agent == null) System.clearProperty("http.agent") else System.setProperty("http.agent", agent)

        val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/").build()
        val factory = StringConverterFactory()
        val text = factory.responseBodyConverter(String::class.java, arrayOf(), retrofit)!!
        assertEquals("plain", text.convert(ResponseBody.create(MediaType.parse("text/plain"), "plain")))
        // A null converter tells Retrofit this factory does not handle Integer bodies, so it would
        // try the next one.
        assertNull(factory.responseBodyConverter(Int::class.javaObjectType, arrayOf(), retrofit))

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"))
        // 86,401,000 ms is one day plus one second after the epoch; the Z output stays in UTC
        // although the default zone is Jakarta's.
        assertEquals("1970-01-02T00:00:01Z", DateFormatter.formatIsoDate(86_401_000L, app))
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }
}
