/*
 * Handles the WAF SDK init callback. On success it sets the network client flag, fires the ready
 * callback once and flushes a queued ClickBack; each failure code logs its own message and clears
 * the flag. The shared Ref lets the caller and this listener agree on whether onReady has already
 * run.
 */
package app.auth

import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.MyApplication
import app.dialog.ClickBackManager
import app.dialog.HandleClickBackAction
import com.aliyun.TigerTally.TTInitListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import ai.dorravex.app.utils.AppLogger

/**
 * Receives the TigerTally init result. Code 0 sets NetworkClient.isWafSdkInitialized; every other code
 * logs and clears it.
 */
class SdkInitListener(
    private val sdkReady: Ref.BooleanRef,
    private val onReady: (() -> Unit)?
) : TTInitListener {

    /**
     * Each branch sets NetworkClient.isWafSdkInitialized, so the last callback received decides
     * its value.
     */
    override fun onInitFinish(code: Int) {
        when (code) {
            0 -> {
                AppLogger.info(this, "WAF", "SDK初始化成功")
                NetworkClient.isWafSdkInitialized = true
                // The shared flag makes onReady run at most once, even if success is reported more
                // than once or the flag was already set elsewhere.
                if (!sdkReady.element) {
                    sdkReady.element = true
                    onReady?.invoke()
                }
                // Run a ClickBack that was queued before the SDK was ready
                ClickBackManager.pendingOaidMd5?.let { md5 ->
                    AppLogger.info(
                        ClickBackManager,
                        "ClickBackManager",
                        "Executing pending ClickBack for OAID MD5: $md5"
                    )
                    // Cleared before the launch, so a later success callback cannot submit the
                    // same OAID again.
                    ClickBackManager.pendingOaidMd5 = null
                    // Launched on the manager's scope, so this callback returns without waiting
                    // for the ClickBack request.
                    ClickBackManager.scope.launch {
                        HandleClickBackAction(md5)()
                    }
                }
            }
            -1 -> {
                AppLogger.errorWithTag(this, "WAF", "SDK未调用初始化")
                // Failure branches leave sdkReady and pendingOaidMd5 untouched, so a queued
                // ClickBack stays queued.
                NetworkClient.isWafSdkInitialized = false
            }
            -2 -> {
                AppLogger.errorWithTag(this, "WAF", "SDK需要的Android基础权限未完全授")
                NetworkClient.isWafSdkInitialized = false
            }
            -3 -> {
                AppLogger.errorWithTag(this, "WAF", "系统未知错误")
                NetworkClient.isWafSdkInitialized = false
            }
            -4 -> {
                AppLogger.errorWithTag(this, "WAF", "网络错误")
                NetworkClient.isWafSdkInitialized = false
            }
            -5 -> {
                AppLogger.errorWithTag(this, "WAF", "网络错误，返回内容为空串")
                NetworkClient.isWafSdkInitialized = false
            }
            -6 -> {
                AppLogger.errorWithTag(this, "WAF", "网络返回的格式非法")
                NetworkClient.isWafSdkInitialized = false
            }
            -7 -> {
                AppLogger.errorWithTag(this, "WAF", "服务端配置解析失败")
                NetworkClient.isWafSdkInitialized = false
            }
            -8 -> {
                AppLogger.errorWithTag(this, "WAF", "网关返回失败")
                NetworkClient.isWafSdkInitialized = false
            }
            -9 -> {
                AppLogger.errorWithTag(this, "WAF", "AppKey为空")
                NetworkClient.isWafSdkInitialized = false
            }
            -10 -> {
                AppLogger.errorWithTag(this, "WAF", "其他参数错误")
                NetworkClient.isWafSdkInitialized = false
            }
            -11 -> {
                AppLogger.errorWithTag(this, "WAF", "密钥计算错误")
                NetworkClient.isWafSdkInitialized = false
            }
            -12 -> {
                AppLogger.errorWithTag(this, "WAF", "SDK版本和AppKey版本不匹配")
                NetworkClient.isWafSdkInitialized = false
            }
            else -> {
                // Codes outside 0 to -12 land here and are treated like any other failure.
                AppLogger.errorWithTag(this, "WAF", "unknown error code:$code")
                NetworkClient.isWafSdkInitialized = false
            }
        }
    }
}
