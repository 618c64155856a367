package safetynet.verify.model

/**
 * Represent the app's APK information in the local device.
 */
class ApkData(
    val nonce: ByteArray? = null,
    /** The APK name in the local device.  */
    val apkName: String? = null,
    /**
     * The APK certificate digests.
     * An app may be signed by multiple certificates. An app may have multiple signatures
     * by the same certificate. So this field has type `Array<ByteArray>`.
     * Each element of the Array is a digest of a certificate.
     */
    val apkCertificateDigests: Array<ByteArray>? = null,
    val apkDigest: ByteArray? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val apkData = other as ApkData
        if (!nonce.contentEquals(apkData.nonce)) {
            return false
        }
        return if (!apkCertificateDigests.contentDeepEquals(apkData.apkCertificateDigests)) {
            false
        } else true
    }

    override fun hashCode(): Int {
        var result = (nonce?.contentHashCode() ?: 0) * 31
        result += apkCertificateDigests?.contentDeepHashCode() ?: 0
        return result
    }

    override fun toString(): String {
        return "ApkData(nonce=${nonce?.contentToString()}, apkName=$apkName, " +
                "apkCertificateDigests=${apkCertificateDigests?.contentToString()}, " +
                "apkDigest=${apkDigest?.contentToString()})"
    }
}
