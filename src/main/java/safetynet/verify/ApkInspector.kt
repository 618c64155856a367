package safetynet.verify

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * A collection of functions to extract information (certificate digests, APK digests) from the APK
 * file. These information are used to verify APK identities.
 */
object ApkInspector {
    /**
     * Gets all the certificates for this app/package. The result is an array of digests (SHA-256)
     * of each certificate.
     *
     * An app may be signed by multiple certificates. An app may have multiple signatures
     * by the same certificate.
     */
    fun getApkCertificateDigests(context: Context, packageName: String): Array<ByteArray>? {
        var md: MessageDigest
        val digests: MutableList<ByteArray> = ArrayList()
        val pm = context.packageManager
        val packageInfo: PackageInfo
        packageInfo = try {
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }
        var signatures: Array<Signature> = packageInfo.signatures
        for (sig in signatures) {
            try {
                md = MessageDigest.getInstance("SHA-256")
                md.update(sig.toByteArray())
                digests.add(md.digest())
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
        return digests.toTypedArray()
    }

    /**
     * Computes the SHA-256 digest value of this app's APK. APK here refers to the file being
     * sent to the SafetyNet service for attestation.
     */
    fun computeApkDigest(context: Context): ByteArray? {
        val path: String = context.packageCodePath
        try {
            val `in` = FileInputStream(path)
            return digestStream(`in`, "SHA-256")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    @Throws(NoSuchAlgorithmException::class, IOException::class)
    private fun digestStream(`is`: InputStream, digestAlgorithm: String): ByteArray {
        val md = MessageDigest.getInstance(digestAlgorithm)
        `is`.use {
            val dis = DigestInputStream(it, md)
            val buff = ByteArray(2048)
            while (dis.read(buff) != -1) {
            }
            dis.close()
        }

        return md.digest()
    }
}
