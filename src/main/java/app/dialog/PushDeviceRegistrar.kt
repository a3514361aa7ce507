/*
 * Reports this device's stored push registration ID to a device-registration endpoint. register
 * stops early, with a log line, when the stored ID or the notice base URL is blank. Otherwise it
 * resolves the user ID, maps manufacturer or brand to a vendor, and reads that vendor's business
 * ID from a bundled JSON asset. It then posts the request and logs success, business failure or
 * transport failure.
 */
package app.dialog

import ai.dorravex.app.BuildConfig
import api.BaseResponse
import app.auth.LocaleUtils
import app.net.params.DeviceRegisterParams
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

/**
 * 推送设备注册器
 *
 * 调用 [register] 时读取本机推送 reg_id，连同用户 ID、品牌、系统版本与厂商推送业务 ID
 * 一起上报到设备注册接口。
 *
 * **userId 来源优先级**：
 * 1. 构造时注入的 `presetUserId`
 * 2. `UserIdManager.fetchUserId()`
 */
class PushDeviceRegistrar(
    private val presetUserId: Int? = null
) {

    suspend fun register(scope: CoroutineScope) {
        // A null or blank value ends the call before anything else runs, so no request is sent.
        val mhpsRegId = MMKV.mmkvWithID("KeyNotClear").decodeString("push_registration_id", null)
        if (mhpsRegId.isNullOrBlank()) {
            AppLogger.info(scope,"PushDeviceRegister", "skip device register: reg_id is empty")
            return
        }

        // This check runs after the reg_id check, so a device with no reg_id logs only the first
        // skip message.
        if (BuildConfig.APP_NOTICE_BASE_URL.isBlank()) {
            AppLogger.info(scope,"PushDeviceRegister", "skip device register: APP_NOTICE_BASE_URL is empty")
            return
        }

        // fetchUserId is called only when no preset was given.
        val userId = presetUserId ?: UserIdManager.getInstance().fetchUserId()
        val locale = LocaleUtils.getInstance()
        // Locale.US makes the lowercasing independent of the device locale, so the comparisons
        // against lowercase literals below hold.
        val manufacturer = android.os.Build.MANUFACTURER.lowercase(java.util.Locale.US)
        val brand = android.os.Build.BRAND.lowercase(java.util.Locale.US)

        // Branches are tested top to bottom and the first match wins, and a match on either
        // manufacturer or brand is enough. For example, manufacturer "HONOR" becomes "honor" and
        // takes the first branch even if the brand fits a later one. Unrecognised devices get
        // null, which leaves businessId null.
        val vendor: DiagnosisTitleItem? = when {
            manufacturer == "honor" || brand == "honor" -> DiagnosisTitleItem.HONOR

            manufacturer == "huawei" || brand == "huawei" -> DiagnosisTitleItem.HUAWEI

            manufacturer in NavGraph.xiaomiBrands || brand in NavGraph.xiaomiBrands -> DiagnosisTitleItem.XIAOMI
            manufacturer in NavGraph.oppoBrands ||  brand in NavGraph.oppoBrands -> DiagnosisTitleItem.OPPO
            manufacturer == "vivo" || brand == "vivo" -> DiagnosisTitleItem.VIVO

            else -> null
        }

        // 仅识别出厂商时才读取 timpush-configs.json 中对应的推送业务 ID
        val appConfig = vendor?.let {
            // runCatching turns any failure to open, read or decode the asset into a null config,
            // so registration goes ahead without a business ID.
            runCatching {
                val jsonText = locale.assets.open("timpush-configs.json")
                    .bufferedReader(Charsets.UTF_8).use { it.readText() }
                NavGraph.json.decodeFromString<TimPushConfigs>(jsonText).appConfig
            }.getOrNull()
        }

        // toIntOrNull maps a missing or non-numeric ID to null; "12345" gives 12345, while "abc"
        // gives null.
        val busId = appConfig?.let {
            when (vendor) {
                DiagnosisTitleItem.HONOR -> it.honorPushBussinessId
                DiagnosisTitleItem.HUAWEI -> it.huaweiPushBussinessId
                DiagnosisTitleItem.XIAOMI -> it.xiaomiPushBussinessId
                DiagnosisTitleItem.OPPO -> it.oppoPushBussinessId
                DiagnosisTitleItem.VIVO -> it.vivoPushBussinessId
                else -> null
            }
        }?.toIntOrNull()

        val params = DeviceRegisterParams(
            regId = mhpsRegId,
            userId = userId,
            deviceModel = android.os.Build.BRAND ?: "",
            osVersion = "Android ${android.os.Build.VERSION.RELEASE ?: ""}",
            businessId = busId
        )

        val networkClient = UserIdManager.getInstance().apiService.value
        val result = networkClient.post(
            url = BuildConfig.APP_NOTICE_BASE_URL + "/api/public/v1/devices/register",
            body = params,
            bodySerializer = DeviceRegisterParams.serializer(),
            responseType = BaseResponse.serializer()
        )

        // A transport success can still carry a failed business status, so isSuccess on the body
        // picks the log message.
        result.onSuccess { resp ->
            if (resp.isSuccess()) {
                AppLogger.info(scope,"PushDeviceRegister", "device register success, userId=$userId")
            } else {
                AppLogger.error(scope,"PushDeviceRegister", "device register business failed: ${resp.msg}")
            }
        }
        result.onFailure { err ->
            AppLogger.error(scope,"PushDeviceRegister", "device register failed: ${err.message}")
        }
    }
}
