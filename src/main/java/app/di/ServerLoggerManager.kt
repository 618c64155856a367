/*
 * Builds analytics events and sends them to a log repository on a background coroutine.
 * sendWebviewLog launches sendLogToApi, which holds a mutex while it merges area info, cached
 * device details, per-call app and session details and the caller's properties into one shared
 * map, then wraps that map in a payload and sends it. Device details are computed once, on first
 * use. Memory, network and session values are read again on every send. Failures anywhere in a
 * send are caught and logged, so callers never see them.
 */
package app.di

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Log
import app.analytics.AppConfig
import app.analytics.DeviceUtils
import app.user.session.UserSession
import app.di.resolver.SobatInfoUseCase
import logger.payload.MitraBasePayloadParam
import logger.payload.SourceLog
import logger.repository.LogRepository
import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ServerLoggerManager constructor(
    private val repo: LogRepository,
    private val context: Application,
    private val userSession: UserSession,
    private val sobatInfoUseCase: SobatInfoUseCase,
) : CoroutineScope {
    /**
     * A new SupervisorJob is created on every access, so each launched send runs under its own job
     * and one failing send does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Default

    fun sendWebviewLog(
        eventName: String,
        propertiesLog: Map<String, Any>,
    ) {
        // Returns at once; the send itself runs on Dispatchers.Default.
        launch {
            sendLogToApi(
                eventName,
                propertiesLog,
            )
        }
    }

    /**
     * Computed on the first send only, so the getprop process and the total-memory lookup run once
     * per manager.
     */
    private val deviceInfo: Map<String, Any> by lazy { buildDeviceInfo(context) }
    private val pendingProperties: MutableMap<String, Any> by lazy(::mutableMapOf)
    private val sendLock = Mutex()

    // One send at a time: pendingProperties is shared between sends.
    suspend fun sendLogToApi(
        eventName: String,
        properties: Map<String, Any>,
    ): Unit = sendLock.withLock {
        // The map is reused across sends and passed to the payload by reference, which is why it
        // is cleared here and guarded by sendLock.
        pendingProperties.clear()
        try {
            if (userSession.isLoggedIn) {
                sobatInfoUseCase.getSobatInfo()
            }
            val sobatInfo = sobatInfoUseCase.getSobatInfo()

            // A missing area id or area name is sent as an empty string rather than left out.
            pendingProperties[AppConfig.AnalyticsKeys.areaId] = sobatInfo.areaId ?: ""
            pendingProperties[AppConfig.AnalyticsKeys.areaName] = sobatInfo.areaName
                ?: ""
            pendingProperties.putAll(deviceInfo)
            pendingProperties.putAll(getAppInfo())
            // Caller properties go in last, so a caller key that matches a device or app key
            // overrides that value.
            pendingProperties.putAll(properties)
            val log = createLogEntity(
                eventName = eventName,
                properties = pendingProperties,
            )

            repo.sendEvent(payload = log)
        } catch (e: Exception) {
            // Any failure, including one from the repository, drops this event and leaves only a
            // debug log.
            Log.d(TAG, "${e.message} $e")
        }
    }

    private fun createLogEntity(
        eventName: String,
        properties: Map<String, Any>,
    ): MitraBasePayloadParam {
        return MitraBasePayloadParam(
            event = eventName,
            projectKey = AppConfig.activityTag,
            properties = properties,
            source = SourceLog()
        )
    }

    /**
     * Rebuilt on every send because network, free memory and login state can change between
     * events.
     */
    private fun getAppInfo(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put(AppConfig.AnalyticsKeys.carrier, DeviceUtils.getCarrier(context))
            put(AppConfig.AnalyticsKeys.network, DeviceUtils.getNetwork(context))
            put(AppConfig.AnalyticsKeys.freeMemory, getAvailableMemoryGb())
            put(AppConfig.AnalyticsKeys.dateTime, DeviceUtils.getAppVersion(context))
            put(AppConfig.AnalyticsKeys.userId, userSession.getUserId())
            put(AppConfig.AnalyticsKeys.isLogin, userSession.isLoggedIn)
        }
    }

    private fun getAvailableMemoryGb(): Double {
        return try {
            val ams = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val outInfo = ActivityManager.MemoryInfo()
            ams.getMemoryInfo(outInfo)
            val memInBytes: Long = outInfo.availMem
            // Dividing by 2^30 gives GiB. For example, 3,000,000,000 bytes gives 2.7939..., which
            // rounds down at two decimals to 2.79.
            val sizeAv = memInBytes / 1073741824.0
            val df = DecimalFormat("#.##")
            df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            df.roundingMode = RoundingMode.DOWN
            df.format(sizeAv).toDouble()
        } catch (e: Exception) {
            // Any failure reports 0.0 instead of propagating.
            0.0
        }
    }

    private fun getTotalMemoryGb(): Double {
        return try {
            val ams = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val outInfo = ActivityManager.MemoryInfo()
            ams.getMemoryInfo(outInfo)
            val memInBytesTtl: Long = outInfo.totalMem
            // Uses the same GiB conversion and round-down as available memory, applied to total
            // memory.
            val sizeTtl = memInBytesTtl / 1073741824.0

            val df = DecimalFormat("#.##")
            df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            df.roundingMode = RoundingMode.DOWN
            df.format(sizeTtl).toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    private fun Context.getVersionCode(): Int {
        val pInfo = this.packageManager?.getPackageInfo(
            this.packageName, 0
        )
        // From Android P the long version code is truncated to Int, earlier versions use the int
        // field, and missing package info gives 0.
        return if (SDK_INT >= Build.VERSION_CODES.P) pInfo?.longVersionCode?.toInt()
            ?: 0 else pInfo?.versionCode ?: 0
    }

    private fun Context.getVersionName(): String {
        val pInfo = this.packageManager?.getPackageInfo(
            this.packageName, 0
        )
        return pInfo?.versionName ?: ""
    }

    private fun buildDeviceInfo(context: Context): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put(AppConfig.AnalyticsKeys.deviceInfo, Build.MANUFACTURER)
            put(AppConfig.AnalyticsKeys.model, Build.MODEL)
            put(AppConfig.AnalyticsKeys.cpu, getChipName())
            put(AppConfig.AnalyticsKeys.memory, getTotalMemoryGb())
            put(AppConfig.AnalyticsKeys.hardware, Build.HARDWARE)
            put(AppConfig.AnalyticsKeys.appVersion, context.getVersionCode())
            put(AppConfig.AnalyticsKeys.appName, context.getVersionName())
            // isTest is hardcoded to false for every event from this manager.
            put(AppConfig.AnalyticsKeys.isTest, false)
        }
    }

    // Reads the SoC name from the system properties; keeps the last non-empty line
    fun getChipName(): String {
        var res = ""
        try {
            val process = Runtime.getRuntime().exec("getprop ro.hardware.chipname")
            // Waits for getprop to exit before reading its output.
            process.waitFor()
            val reader = BufferedReader(
                InputStreamReader(
                    process.inputStream
                )
            )
            var line: String
            line = reader.readLine() ?: ""
            // Reading stops at the first empty line or at the end of output, because both arrive
            // here as an empty string.
            while (line.isNotEmpty()) {
                res = line
                line = reader.readLine() ?: ""
            }
            reader.close()
        } catch (e: Exception) {
            // On failure, whatever was read so far is returned, which is empty if the command
            // could not run.
            return res
        }
        return res
    }

    companion object {
        private const val TAG = "MitraLogger"
    }
}
