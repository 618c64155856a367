/*
 * Checks device-level services under Robolectric: FCMService token handling with FCMTokenStore,
 * SafetyNetChecker callbacks, AttestationVerifier against tokens built by statement(), and
 * RootDetector. Several tests reach fields by reflection, either to reset shared state or to call
 * listeners directly, so those field names are part of what the tests depend on.
 */
package com.evlatia.sobatapp

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Base64
import com.evlatia.sobatapp.fcm.FCMService
import com.evlatia.sobatapp.fcm.FCMTokenStore
import com.evlatia.sobatapp.util.RootDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import com.google.android.gms.safetynet.SafetyNetClient
import safetynet.verify.ApkInspector
import safetynet.verify.AttestationVerifier
import safetynet.verify.SafetyNetChecker
import safetynet.verify.model.ApkData

@RunWith(RobolectricTestRunner::class)
class DeviceChecksTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun newTokensAreStoredAndTheFirstStaysTheTokenId() {
        // cachedTokenId lives on the FCMTokenStore object, which outlasts a single test; clearing
        // it to null lets the first token below become the id.
        FCMTokenStore::class.java.getDeclaredField("cachedTokenId").apply { isAccessible = true }.set(FCMTokenStore, null)
        val service = Robolectric.setupService(FCMService::class.java)
        service.onNewToken("token-1")
        service.onNewToken("token-2")
        // The id keeps the first token, while fcm_token in the sobat_fcm preferences follows the
        // newest one.
        assertEquals("token-1", FCMTokenStore.getTokenId(app))
        assertEquals("token-2", app.getSharedPreferences("sobat_fcm", 0).getString("fcm_token", null))
    }

    /**
     * Wraps the callback's five arguments in a list so a whole verdict compares with one
     * assertEquals.
     */
    private class Verdict(val values: List<Any?>)

    @Test
    fun safetyNetVerdictReachesTheCallbackAndAFailedTaskItsMessage() {
        giveAppIdentity()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val verdicts = mutableListOf<Verdict>()
        val checker = SafetyNetChecker(activity)
        checker.requestAttestation { passed, cts, basic, advice, error -> verdicts.add(Verdict(listOf(passed, cts, basic, advice, error))) }
        /**
         * Idling the main looper lets the attestation task complete and its success callback run
         * once.
         */
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true, true, null, null), verdicts.single().values)

        /**
         * The failure listener is called directly; the last verdict shows all three flags false,
         * no advice and the message prefixed with "ERROR! ".
         */
        val failure = SafetyNetChecker::class.java.getDeclaredField("failureListener").apply { isAccessible = true }
        (failure.get(checker) as com.google.android.gms.tasks.OnFailureListener).onFailure(Exception("attest unavailable"))
        assertEquals(listOf(false, false, false, null, "ERROR! attest unavailable"), verdicts.last().values)
    }

    /**
     * NO_WRAP keeps line breaks out of the base64 text placed inside the JSON strings.
     */
    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** The statement as the attestation server (the stand-in) signs it. */
    private fun statement(nonce: ByteArray, packageName: String, certificates: Array<ByteArray>, apk: ByteArray): String =
        SafetyNetClient.sign("""{"nonce":"${b64(nonce)}","timestampMs":1,"apkPackageName":"$packageName",
            "apkCertificateDigestSha256":[${certificates.joinToString(",") { "\"${b64(it)}\"" }}],
            "apkDigestSha256":"${b64(apk)}","ctsProfileMatch":true,"basicIntegrity":true}""")

    @Test
    fun verifierRejectsEachMismatchAndUnparsableTokens() {
        giveAppIdentity()
        val nonce = "nonce-of-sixteen-bytes".toByteArray()
        val certificates = ApkInspector.getApkCertificateDigests(app, app.packageName)!!
        val apk = ApkInspector.computeApkDigest(app)!!
        val expected = ApkData(nonce, app.packageName, certificates, apk)

        val genuine = statement(nonce, app.packageName, certificates, apk)
        assertNull(AttestationVerifier.verify(genuine, expected).errorMessage)
        // The genuine token splits into three dot-separated parts, reused below to build tokens
        // whose signature does not match their payload.
        val (header, payload, signature) = genuine.split(".")
        val otherPayload = statement("other nonce".toByteArray(), app.packageName, certificates, apk).split(".")[1]
        val unverified = "Failure: Failed to parse or verify the attestation statement."
        // Changing any one of nonce, package name, certificate digests or APK digest yields that
        // field's own message. Tokens that are not three parts, or whose signature does not cover
        // their payload, give the general failure. A signed statement holding only basicIntegrity
        // gets "Invalid nonce", so the nonce is judged before the other fields.
        val cases = mapOf(
            statement("other nonce".toByteArray(), app.packageName, certificates, apk) to "Invalid nonce",
            statement(nonce, "com.other.app", certificates, apk) to "Invalid APK Name",
            statement(nonce, app.packageName, arrayOf(ByteArray(32)), apk) to "Invalid APK Certificate Digests",
            statement(nonce, app.packageName, certificates, ByteArray(32)) to "Invalid APK digest",
            "only.two" to unverified,
            // Unsigned, or signed over another statement: not believed.
            "e30.$payload.c2ln" to unverified,
            "$header.$otherPayload.$signature" to unverified,
            SafetyNetClient.sign("{\"basicIntegrity\":true}") to "Invalid nonce"
        )
        for ((token, message) in cases) {
            // errorMessage is null only for the genuine token above.
            assertEquals(message, AttestationVerifier.verify(token, expected).errorMessage)
        }
    }

    @Test
    fun rootAndMockLocationChecks() {
        // A default build is not reported as rooted; setting the build tags to test-keys makes
        // isRooted true.
        assertFalse(RootDetector.isRooted())
        ShadowBuild.setTags("test-keys")
        assertTrue(RootDetector.isRooted())

        val location = Location(LocationManager.GPS_PROVIDER)
        assertFalse(RootDetector.isMockLocation(location, app))
        // The mock flag on the Location alone switches isMockLocation to true.
        location.isMock = true
        assertTrue(RootDetector.isMockLocation(location, app))
    }
}
