package safetynet.verify.model

import android.util.Base64
import com.google.gson.annotations.SerializedName

/**
 * Represents the JSON root object that contains information for a SafetyNet attestation statement.
 * These values can be used to verify the properties of the device and app ID that SafetyNet used
 * for the attestation.
 *
 */
class AttestationStatement(
        /** The nonce may be null if it was not provided.  */
        @SerializedName("nonce") private val nonce: String? = null,
        /**
         * The timestamp is in Unix EPOCH time, in milliseconds. This value gives the date and time
         * that the attestation took place. It also helps you check the freshness of the attestation.
         */
        @SerializedName("timestampMs") val timestampMs: Long = 0,
        /** The APK package name.  */
        @SerializedName("apkPackageName") val apkPackageName: String? = null,
        /**
         * An array of the Base64 encoded SHA-256 digest values of the certificates
         * used to sign this app.
         *
         * See [ApkInspector.getApkCertificateDigests].
         */
        @SerializedName("apkCertificateDigestSha256") private val apkCertificateDigestSha256: Array<String>? = null,
        /**
         * The string value of this field is Base64 encoded. It is the SHA-256 digest
         * of the actual APK file being sent to SafetyNet for attestation.
         */
        @SerializedName("apkDigestSha256") private val apkDigestSha256: String? = null,
        /**
         * When `true`, this field indicates that the device profile matches one of the
         * Android devices that have passed Android compatibility testing.
         */
        @SerializedName("ctsProfileMatch") val ctsProfileMatch: Boolean = false,
        /**
         * When `true`, this field indicates that the device passes basic device integrity
         * checks.
         */
        @SerializedName("basicIntegrity") val basicIntegrity: Boolean = false,
        @SerializedName("advice") val advice: String? = null,
        var errorMessage: String? = null) {
    /**
     * @return the decoded (from Base64) nonce, or null if it is absent.
     */
    val decodedNonce: ByteArray?
        get() = if (nonce == null) null else Base64.decode(nonce, Base64.DEFAULT)

    /**
     * @return the decoded (from Base64) array of APK certificate digests.
     */
    val decodedApkCertificateDigests: Array<ByteArray>
        get() {
            if (apkCertificateDigestSha256 == null) {
                return arrayOf()
            }
            return Array(apkCertificateDigestSha256.size) { i ->
                Base64.decode(apkCertificateDigestSha256[i],
                        Base64.DEFAULT)
            }
        }

    /**
     * @return the decoded (from Base64) APK digest, or null if it is absent.
     */
    val decodedApkDigest: ByteArray?
        get() = if (apkDigestSha256 == null) {
            null
        } else Base64.decode(apkDigestSha256, Base64.DEFAULT)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as AttestationStatement
        if (apkCertificateDigestSha256 != null) {
            if (that.apkCertificateDigestSha256 == null) {
                return false
            }
            if (!apkCertificateDigestSha256.contentEquals(that.apkCertificateDigestSha256)) {
                return false
            }
        } else if (that.apkCertificateDigestSha256 != null) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return apkCertificateDigestSha256?.contentHashCode() ?: 0
    }

    override fun toString(): String {
        return "AttestationStatement(nonce=$nonce, timestampMs=$timestampMs, apkPackageName=$apkPackageName, " +
                "apkCertificateDigestSha256=${apkCertificateDigestSha256?.contentToString()}, " +
                "apkDigestSha256=$apkDigestSha256, ctsProfileMatch=$ctsProfileMatch, " +
                "basicIntegrity=$basicIntegrity, advice=$advice, errorMessage=$errorMessage)"
    }
}
