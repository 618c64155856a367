package app.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * Device and app facts that the log events carry.
 */
object DeviceUtils {

    /** The installed versionName, or "" when the package cannot be read. */
    fun getAppVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** The mobile operator's name, or "" without a SIM or telephony. */
    fun getCarrier(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephony?.networkOperatorName ?: ""
    }

    /** The active network's type name ("WIFI", "MOBILE"), or "NONE" when offline. */
    @Suppress("DEPRECATION")
    fun getNetwork(context: Context): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val active = connectivity?.activeNetworkInfo
        return if (active != null && active.isConnected) active.typeName ?: "NONE" else "NONE"
    }

    object DeviceInfoProvider {
        /** The locale the app's resources use. */
        fun getLocale(context: Context): Locale =
            ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault()
    }
}
