package safetynet.verify

import android.app.Activity
import safetynet.verify.model.ApkData
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.safetynet.SafetyNetClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.SecureRandom
import timber.log.Timber

/**
 * Requests SafetyNet attestations and verifies the returned attestation statements against
 * this app's APK information.
 */
class SafetyNetChecker(private val activity: Activity) {
    private var safetyNetResult: String? = null
    private var callback: ((passed: Boolean, ctsProfileMatch: Boolean, basicIntegrity: Boolean, advice: String?,
                            errorMessage: String?) -> Unit)? = null
    private var apkData: ApkData? = null

    /**
     * The nonce should not be a constant. Include a nonce in the request to ensure the freshness of the data.
     * To prevent replay attacks, the nonce should contain a sufficiently random value, but this sample
     * generates a long timestamp and random byte array.
     * The nonce can also include data that is specific to the request itself. For example, the nonce
     * might hold a hash of the request URL or HTTP parameters. This ensures the resulting attestation
     * statement cannot be used as a replay response for other requests.
     */
    private val random = SecureRandom()

    // Individual Success and Failure listeners.
    private val successListener: OnSuccessListener<SafetyNetApi.AttestationResponse> =
        OnSuccessListener<SafetyNetApi.AttestationResponse> {
            handleSuccess(
                it
            )
        }
    private val failureListener: OnFailureListener = OnFailureListener {
        handleFailure(
            it
        )
    }

    /**
     * Request the SafetyNet attestation requiring a basic integrity. It's AKA requesting a SafetyNet Compat check.
     */
    fun requestAttestation(callback: (passed: Boolean, ctsProfileMatch: Boolean, basicIntegrity: Boolean, advice: String?,
                                      errorMessage: String?) -> Unit) {
        Timber.d("Sending SafetyNet API request.")

        // Set the callback that receives the result
        this.callback = callback

        // Call the SafetyNet API.
        val nonce = buildNonce("Sample Safety Net: " + System.currentTimeMillis())

        val apkPkgName = activity.packageName
        val apkCertificateDigests = ApkInspector.getApkCertificateDigests(activity, activity.packageName)
        val apkDigest = ApkInspector.computeApkDigest(activity)
        apkData = ApkData(nonce, apkPkgName, apkCertificateDigests, apkDigest)
        val client : SafetyNetClient = SafetyNet.getClient(activity)
        var task: Task<SafetyNetApi.AttestationResponse> = client.attest(nonce!!, "")
        task.addOnSuccessListener(activity, successListener)
        task.addOnFailureListener(activity, failureListener)
    }

    private fun buildNonce(appSpecificSring: String?): ByteArray? {
        // Create a nonce from application data plus a random value.
        val out = ByteArrayOutputStream()
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        try {
            out.write(bytes)
            out.write(appSpecificSring!!.toByteArray(Charsets.UTF_8))
        } catch (e: IOException) {
            return null
        }
        return out.toByteArray()
    }

    private fun handleSuccess(result: SafetyNetApi.AttestationResponse) {
        safetyNetResult = result.jwsResult
        var resultInfo = "Success! SafetyNet result:\n$safetyNetResult\n"
        Timber.i(resultInfo)

        var passed = false
        var ctsProfileMatch = false
        var basicIntegrity = false
        var advice: String? = null
        var errorMessage: String? = null

        if(safetyNetResult == null || apkData == null) {
            errorMessage = "Results Empty or failed to parse apk info"
        } else {
            val result = AttestationVerifier.verify(safetyNetResult, apkData!!)
            if(result.errorMessage == null) {
                ctsProfileMatch = result.ctsProfileMatch
                basicIntegrity = result.basicIntegrity
                advice = result.advice
                passed =  ctsProfileMatch && basicIntegrity
            } else {
                errorMessage = result.errorMessage
            }
        }

        callback?.invoke(passed, ctsProfileMatch, basicIntegrity, advice, errorMessage)
    }

    private fun handleFailure(e: Exception) {
        safetyNetResult = null
        var errorMessage: String
        if (e is ApiException) {
            errorMessage = "ERROR ApiException: " +
                    CommonStatusCodes.getStatusCodeString(e.statusCode) + ": " + e.message
            Timber.e(errorMessage)
        } else {
            errorMessage = "ERROR! ${e.message}"
            Timber.w(errorMessage)
        }

        callback?.invoke(false, false, false, null, errorMessage)
    }
}
