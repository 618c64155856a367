package com.evlatia.sobatapp

import android.content.pm.Signature
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
