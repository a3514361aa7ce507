/*
 * Reports activation and retention click-back events for an OAID MD5 and keeps its progress in an
 * MMKV store named ClickBackPrefs. That progress is the first-launch date and one sent flag per
 * event. handleClickBack is the full path: it records the date, sends activation, counts whole
 * days since registration and hands that count to sendRetentionEvents. Every event goes through
 * sendEvent, and a flag is written only after success, so failed events are tried again on later
 * calls. While the WAF SDK is uninitialized, both entry points store the MD5 in pendingOaidMd5 and
 * stop.
 */
package app.dialog

import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.MyApplication
import api.BaseResponse
import app.auth.LocaleUtils
import ai.dorravex.app.utils.AppLogger
import app.net.params.ClickBackParams
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object ClickBackManager {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // OAID MD5 received before the WAF SDK was initialized
    @Volatile
    var pendingOaidMd5: String? = null

    /**
     * Writes reg_date in default-locale yyyy-MM-dd form only when none is stored, so later calls
     * keep the first-launch date.
     */
    fun recordRegDate() {
        val mmkv = MMKV.mmkvWithID("ClickBackPrefs")
        if (mmkv.getString("reg_date", null).isNullOrEmpty()) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val today = sdf.format(Date())
            mmkv.encode("reg_date", today)
            AppLogger.log(this, "ClickBackManager", "First launch detected. Reg Date: $today")
        }
    }

    suspend fun handleClickBack(oaidMd5: String) {
        // Returns before recording the date, so neither the date nor any event is stored until a
        // call made after SDK initialization.
        if (!NetworkClient.isWafSdkInitialized) {
            AppLogger.log(this, "ClickBackManager", "WAF SDK not initialized yet. Pending OAID MD5: $oaidMd5")
            pendingOaidMd5 = oaidMd5
            return
        }

        AppLogger.log(this, "ClickBackManager", "Handling ClickBack for oaidMd5: $oaidMd5")

        // 1. Record Reg Date
        recordRegDate()

        // 2. Send activation (411)
        sendActivation(oaidMd5, "xhs")

        // 3. Calculate Date Diff
        val mmkv = MMKV.mmkvWithID("ClickBackPrefs")
        val regDateStr = mmkv.getString("reg_date", null) ?: return

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val todayStr = sdf.format(Date())

        // Stays 0 if parsing fails, and a difference of 0 matches none of the retention windows.
        var diffDays = 0L
        try {
            val regDate = sdf.parse(regDateStr)
            val todayDate = sdf.parse(todayStr)
            if (regDate != null && todayDate != null) {
                val diffInMillis = todayDate.time - regDate.time
                // Rounding keeps a 23- or 25-hour span across a clock change at a whole day.
                diffDays = Math.round(diffInMillis.toDouble() / TimeUnit.DAYS.toMillis(1))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AppLogger.log(this, "ClickBackManager", "Date Diff: $diffDays (Reg: $regDateStr, Current: $todayStr)")

        // 4. Send retention events (450, 453, 457)
        sendRetentionEvents(oaidMd5, diffDays)
    }

    suspend fun sendActivation(oaidMd5: String, source: String) {
        val mmkv = MMKV.mmkvWithID("ClickBackPrefs")
        // Once event 411 has been confirmed, later calls from any source send nothing.
        if (mmkv.decodeBool("app_activation_sent")) return

        if (!NetworkClient.isWafSdkInitialized) {
            pendingOaidMd5 = oaidMd5
            return
        }

        recordRegDate()
        val success = sendEvent(oaidMd5, 411, "App Activation ($source)")
        if (success) {
            mmkv.encode("app_activation_sent", true)
        }
    }

    /**
     * The windows overlap. A diffDays of 1 can send 450, 453 and 457; 2 or 3 can send only 453 and
     * 457; 4 to 7 can send only 457; 0 or above 7 sends nothing. A window that passes without an
     * app launch is never caught up.
     */
    suspend fun sendRetentionEvents(oaidMd5: String, diffDays: Long) {
        val mmkv = MMKV.mmkvWithID("ClickBackPrefs")

        // D1: 450
        if (diffDays == 1L) {
            if (!mmkv.decodeBool("d1_sent_450")) {
                if (sendEvent(oaidMd5, 450, "D1 Retention (450)")) {
                    mmkv.encode("d1_sent_450", true)
                }
            }
        }

        // D3: 453
        if (diffDays in 1L..3L) {
            if (!mmkv.decodeBool("d3_sent_453")) {
                if (sendEvent(oaidMd5, 453, "D3 Retention (453)")) {
                    mmkv.encode("d3_sent_453", true)
                }
            }
        }

        // D7: 457
        if (diffDays in 1L..7L) {
            if (!mmkv.decodeBool("d7_sent_457")) {
                if (sendEvent(oaidMd5, 457, "D7 Retention (457)")) {
                    mmkv.encode("d7_sent_457", true)
                }
            }
        }
    }

    suspend fun sendEvent(oaidMd5: String, eventType: Int, eventLabel: String): Boolean {
        AppLogger.log(this, "ClickBackManager", "Sending $eventLabel")

        val params = ClickBackParams(oaidMd5, eventType)

        val language = LocaleUtils.getInstance().networkClient
        val requestResult = language.put(
            "https://adtapi.example/appcn/xhs/clickBack",
            params,
            ClickBackParams.serializer(),
            BaseResponse.serializer()
        )

        val response = requestResult.getOrNull()
        // Success needs a successful request, a non-null body and a body that reports success;
        // when only the body reports failure, the logged exception is null.
        if (requestResult.isSuccess && response != null && response.isSuccess()) {
            AppLogger.log(this, "ClickBackManager", "$eventLabel sent successfully")
            return true
        } else {
            AppLogger.log(this, "ClickBackManager", "$eventLabel failed: ${requestResult.exceptionOrNull()}")
            return false
        }
    }
}
