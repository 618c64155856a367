package safetynet.verify

import android.util.Base64
import timber.log.Timber
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import safetynet.verify.model.ApkData
import safetynet.verify.model.AttestationStatement

object AttestationVerifier {
   /**
    * Verifies the attestation statement from Google Play.
    * @param token the attestation statement
    * @param apkData contains the expected values
    * @return an [AttestationStatement] object whose content is the same as
    *  those in the attestation statement. The client still needs to check if the return value has a non-null
    *  `errorMessage`. If `errorMessage == null`, then things in the attestation statement match those in `apkData`.
    */
    fun verify(token: String?, apkData: ApkData): AttestationStatement {
        val attestationStatement = AttestationVerifier.parseAttestation(token)
        if (attestationStatement == null) {
            val errorMessage = "Failure: Failed to parse or verify the attestation statement."
            Timber.e(errorMessage)
            return AttestationStatement(errorMessage = errorMessage)
        }
        if (!attestationStatement.basicIntegrity) {
            return attestationStatement
        }

        val errorMsg: String? = checkAgainstApk(attestationStatement, apkData)
        if (errorMsg != null) {
            attestationStatement.errorMessage = errorMsg
            return attestationStatement
        }
        Timber.i("Successfully verified the attestation statement. The content is:")
        Timber.i("Nonce: ${attestationStatement.decodedNonce.contentToString()}")
        Timber.i("Timestamp: ${attestationStatement.timestampMs} ms")
        Timber.i("APK package name: ${attestationStatement.apkPackageName}")
        Timber.i("APK digest SHA256: ${attestationStatement.decodedApkDigest?.contentToString()}")
        Timber.i("APK certificate digest SHA256: ${attestationStatement.decodedApkCertificateDigests.contentDeepToString()}")
        Timber.i("CTS profile match: ${attestationStatement.ctsProfileMatch}")
        Timber.i("Has basic integrity: ${attestationStatement.basicIntegrity}")

        return attestationStatement
    }

    /**
     * Checks the nonce's value against the APK's information.
     */
    private fun checkAgainstApk(attestationStatement: AttestationStatement, apkData: ApkData): String? {
        if (apkData.nonce == null || !attestationStatement.decodedNonce.contentEquals(apkData.nonce)) {
            return "Invalid nonce"
        }

        // You could omit the checks on `apkName`, `apkCertificateDigests`, and `apkDigest`
        // if you don't need the APK's identifiers to perform basic APK integrity verification.
        if (apkData.apkName == null
                || attestationStatement.apkPackageName != apkData.apkName) {
            return "Invalid APK Name"
        }
        if (apkData.apkCertificateDigests == null
                || !apkData.apkCertificateDigests.contentDeepEquals(attestationStatement.decodedApkCertificateDigests)) {
            return "Invalid APK Certificate Digests"
        }
        if (apkData.apkDigest == null
                || attestationStatement.decodedApkDigest == null
                || !apkData.apkDigest.contentEquals(attestationStatement.decodedApkDigest)) {
            return "Invalid APK digest"
        }
        return null
    }

    /**
     * Parses the attestation's 2nd part, which contains all the information it claims, once its
     * signature is verified. Each part in the attestation statement is separated by a `.`, and
     * each part is base64 encoded.
     */
    private fun parseAttestation(token: String?): AttestationStatement? {
        return if (token == null) null else token.split(".").let {
            if (it.size == 3 && hasTrustedSignature(it)) {
                val decodedPayload = String(Base64.decode(it[1], Base64.DEFAULT), Charsets.UTF_8)
                Timber.i("decodedPayload: $decodedPayload")
                val gson = Gson()
                val attestationStatement = gson.fromJson(decodedPayload, AttestationStatement::class.java)
                Timber.i("gson: $attestationStatement")
                attestationStatement
            } else {
                null
            }
        }
    }

    /**
     * The JWS signature (RS256) verifies with the first certificate of the header's x5c chain,
     * which the platform trusts and which is issued to attest.android.com.
     */
    private fun hasTrustedSignature(parts: List<String>): Boolean = try {
        val header = Gson().fromJson(String(Base64.decode(parts[0], Base64.URL_SAFE), Charsets.UTF_8), JsonObject::class.java)
        val certificates = CertificateFactory.getInstance("X.509")
        val chain = header.getAsJsonArray("x5c").map {
            certificates.generateCertificate(ByteArrayInputStream(Base64.decode(it.asString, Base64.DEFAULT))) as X509Certificate
        }.toTypedArray()
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        // Throws when the chain leads to no trusted root.
        trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first().checkServerTrusted(chain, "RSA")
        val hostNames = chain[0].subjectAlternativeNames.orEmpty().filter { it[0] == 2 }.map { it[1] }
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initVerify(chain[0])
        signature.update("${parts[0]}.${parts[1]}".toByteArray(Charsets.UTF_8))
        header.get("alg").asString == "RS256" && "attest.android.com" in hostNames &&
                signature.verify(Base64.decode(parts[2], Base64.URL_SAFE))
    } catch (e: Exception) {
        Timber.e(e, "The attestation statement's signature does not verify.")
        false
    }
}
