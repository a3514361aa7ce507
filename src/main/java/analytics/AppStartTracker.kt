/*
 * Builds app start events with device details and serves as the OkHttp callback for every report
 * that sendReport enqueues. trackAppStart compares today's date with the one stored in MMKV to set
 * is_first_day, adds cached device info and sends the payload through AnalyticsManager.trackEvent.
 * The companion holds flags and a session time shared with SessionTracker, plus two separate lazy
 * instances.
 */
package analytics

import ai.dorravex.app.MyApplication
import android.os.Build
import ai.dorravex.app.utils.AppLogger
import com.tencent.mmkv.MMKV
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class AppStartTracker : Callback {

    /**
     * 预期：构建标准化的 App 冷/热启动上报事件。
     * 预期：在同一天内仅把第一个事件标记为首次打开，其余事件在 is_first_day 为 false 的前提下上报。
     */
    fun trackAppStart(start_type: String) {
        runCatching {
            val now = System.currentTimeMillis()
            val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val lastDate = MMKV.mmkvWithID("ClickBackPrefs").decodeString("app_start_last_launch_date", null)

            // Example: if the stored string equals today's formatted date, is_first_day is false.
            // Otherwise it is true and today is stored, so later starts that day report false.
            val isFirstDay = (lastDate != todayStr)
            if (isFirstDay) {
                MMKV.mmkvWithID("ClickBackPrefs").encode("app_start_last_launch_date", todayStr)
            }
            
            val payload = buildMap {
                put("is_first_day", isFirstDay.toString())
                put("is_china_env", true.toString())
                put("start_type", start_type)
                put("launch_time", now.toString())
                // Device info is built once per instance and cached in deviceInfo. If application
                // is still null, no device fields are sent and nothing is cached, so a later call
                // tries again.
                putAll(deviceInfo ?: application?.let { buildDeviceInfo(it).also { info -> deviceInfo = info } } ?: emptyMap())
            }
            AppLogger.t(
                this,
                TAG,
                "track app_start: $payload"
            )
            AnalyticsManager.trackEvent(
                "app_start",
                payload
            )
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * 预期：聚合应用与设备维度的静态信息，供启动事件复用。
     * @param application Application 实例，用于读取包信息和设置。
     * @return 包含品牌、型号、设备名称等键值对的映射。
     */
    @Suppress("DEPRECATION")
    private fun buildDeviceInfo(application: android.app.Application): Map<String, String> {
        // device_name falls back from the global device_name setting to bluetooth_name to
        // Build.MODEL, skipping blank values; any exception also yields Build.MODEL.
        return mapOf(
            "device_brand" to (android.os.Build.MANUFACTURER ?: ""),
            "device_model" to (android.os.Build.MODEL ?: ""),
            "device_name" to runCatching {
                android.provider.Settings.Global.getString(
                    application.contentResolver,
                    "device_name"
                )?.takeIf { it.isNotBlank() }
                    ?: android.provider.Settings.Secure.getString(
                        application.contentResolver,
                        "bluetooth_name"
                    )?.takeIf { it.isNotBlank() }
                    ?: (android.os.Build.MODEL ?: "")
            }.getOrElse { android.os.Build.MODEL ?: "" },
            "download_channel" to run {
                // Installer package name, mapped to a channel name when known
                val installer = try {
                    // getInstallSourceInfo is used from API 30 on; older versions use the
                    // deprecated getInstallerPackageName, which the Suppress annotation covers.
                    if (Build.VERSION.SDK_INT >= 30) {
                        application.packageManager.getInstallSourceInfo(application.packageName).installingPackageName
                    } else {
                        application.packageManager.getInstallerPackageName(application.packageName)
                    }
                } catch (t: Throwable) {
                    null
                }
                // A known installer is mapped through DeviceInfoHelper.channelNames, and otherwise
                // the raw package name is sent; no installer or an error gives Unknown.
                if (installer == null) "Unknown" else (DeviceInfoHelper.channelNames[installer] ?: installer)
            },
            "os_type" to "Android",
            "os_version" to (android.os.Build.VERSION.RELEASE ?: "")
        )
    }

    override fun onFailure(call: Call, e: IOException) {
        AppLogger.v(this, "AnalyticsManager", "Failed to report exposure: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
        // use closes the response on every path, since the body is never read.
        response.use {
            if (!it.isSuccessful) {
                AppLogger.v(this, "AnalyticsManager", "Report failed with code: ${it.code}")
            }
        }
        } catch (e: Exception) {
            AppLogger.v(this, "AnalyticsManager", "Error parsing response: ${e.message}")
        }

    }


    private var deviceInfo: Map<String, String>? = null

    companion object {
        private val TAG: String
            get() = "AppStartTracker"

        @Volatile
        private var reported = false

        @Volatile
        private var hasStarted = false

        @Volatile
        internal var coldStartSeen = false

        @Volatile
        internal var sessionStartTime = 0L

        internal var application: MyApplication? = null

        /**
         * instance and tracker are separate objects with separate deviceInfo caches.
         * SessionTracker uses instance for hot starts and uses tracker only as the log source.
         */
        internal val instance by lazy { AppStartTracker() }

        internal val tracker by lazy { AppStartTracker() }
    }

}
