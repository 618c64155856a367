@file:OptIn(DelicateCoroutinesApi::class)

package com.evlatia.sobatapp

import android.Manifest
import android.content.Context
import android.content.pm.Signature
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.di.ServerLogger
import app.endpoints.ApiEndpoints
import app.graphql.client.GraphqlClient
import app.user.session.SessionStore
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import standin.StandInServer

/**
 * Gives the app the signing certificate an installed app has and Robolectric leaves out. (Its
 * code path is already a file: Robolectric's resource apk.)
 */
fun giveAppIdentity(): Signature {
    val app = RuntimeEnvironment.getApplication()
    val signature = Signature("30820122300d06092a864886f70d01010105000382010f00")
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(signature)
    return signature
}

/** The stand-in GraphQL and log API server, on the loopback port that surefire names. */
val standIn: StandInServer by lazy { StandInServer(Integer.getInteger("sobat.standin.port", 0)) }

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun awaitOnMain(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return done()
}

/** Lets background work that shows nothing finish: runs the main looper for a short while. */
fun settle() = repeat(30) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
}

/** Runs [block] off the main thread, as the app's coroutines do, while the main looper runs. */
fun <T> runOffMain(block: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    check(awaitOnMain { result.isCompleted }) { "timed out" }
    @OptIn(ExperimentalCoroutinesApi::class)
    return result.getCompleted()
}

/**
 * Robolectric makes a new Application for each test but keeps GraphqlClient's statics, whose
 * SessionStore reads the first test's preferences: start the app's network clients afresh, as a
 * new process would.
 */
fun freshNetworkClients() {
    for (name in listOf("service", "cloudApi", "keyGenerator", "database")) {
        GraphqlClient::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    val app = RuntimeEnvironment.getApplication()
    GraphqlClient.init(app)
    ServerLogger.init(app, ApiEndpoints.apiUrl)
}

/** Signs [userId] in, as the page's getJWT does, and returns the stored session. */
fun logIn(userId: String): SessionStore {
    val session = SessionStore(RuntimeEnvironment.getApplication())
    session.accessToken = "token-$userId"
    session.saveUserData(userId, "Name $userId", "$userId@example.com")
    session.isLoggedIn = true
    return session
}

/** Grants fine location, turns GPS and network location on, and puts a last known fix. */
fun locationOn(latitude: Double, longitude: Double): Location {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    val fix = Location(LocationManager.GPS_PROVIDER)
    fix.latitude = latitude
    fix.longitude = longitude
    fix.time = System.currentTimeMillis()
    manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    return fix
}
