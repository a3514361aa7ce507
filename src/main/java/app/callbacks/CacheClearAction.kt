/*
 * Serves as a callback for PatientListFragment that does one of two jobs, chosen by type. Type 0
 * shows or hides the binding's loginLayout from AppShowHideConfigManager.config.taskCenter. Any
 * other type reads a user-info result and compares its userId with the id last stored in the MMKV
 * store "KeyNotClear". It then stores the new id and either passes the WebView to
 * WebCacheCleaner.clearWebCacheForUser or reloads or loads the page itself. The fragment's
 * isLoaded flag decides between reload and loadUrl and is set to true after either one.
 */
package app.callbacks

import ai.dorravex.app.utils.AppLogger
import android.view.View
import api.DataResponse
import settings.UserInfo
import app.dialog.AppShowHideConfigManager
import app.helpers.WebCacheCleaner
import app.lambdas.SwitchFunction0
import com.tencent.mmkv.MMKV

/**
 * 病例列表页的回调：
 * type 0 按配置切换入口的显示；其他 type 根据用户是否切换清理 WebView 缓存或加载页面
 */
class CacheClearAction(private val f: PatientListFragment, private val type: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any {
        when (type) {
            0 -> {
                // binding must be non-null when this runs; otherwise the !! throws.
                with(f.binding!!) {
                    loginLayout.visibility = if (AppShowHideConfigManager.config.taskCenter) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
            else -> {
                // p1 must be a Kotlin Result. A failed Result gives null through getOrNull, so
                // newUserId is null and nothing is cleared.
                val response = (p1 as Result<*>).getOrNull() as DataResponse<UserInfo>?
                val newUserId = response?.data?.userId
                // A missing stored id becomes an empty string, so the first non-empty id seen
                // always differs from it and triggers clearing.
                val lastVisitUserId =
                    MMKV.mmkvWithID("KeyNotClear").decodeString("key_last_casetab_visit_user_id", null) ?: ""

                // 判断是否切换了用户，例如：
                // 1. lastVisitUserId == ""   --- 匿名登录 --- newUserId = "59645"
                // 2. lastVisitUserId == "59645"   --- 正常使用 --- newUserId = "59645"
                // 3. lastVisitUserId == "59645"   --- 切换账户 --- newUserId = "59646"
                // 4. lastVisitUserId == "59646" --- 正常使用 --- newUserId = "59646"
                // 5. lastVisitUserId == "59646" --- 未登陆 --- newUserId = ""
                val needClearCache =
                    (!newUserId.isNullOrEmpty()) && newUserId != lastVisitUserId

                // 保存当前用户id（空字符串不保存，防止覆盖上一个账户，导致误清除cache）
                if (!newUserId.isNullOrEmpty()) {
                    MMKV.mmkvWithID("KeyNotClear").encode("key_last_casetab_visit_user_id", newUserId)
                }

                if (needClearCache) {
                    // newUserId cannot be null here because needClearCache requires it to be
                    // non-empty. isLoaded stays unchanged on this branch.
                    WebCacheCleaner.clearWebCacheForUser(
                        f.binding!!.webview,
                        newUserId!!,
                        { SwitchFunction0(10, f).invoke() },
                    )
                } else {
                    AppLogger.debug(f, "clearAllWebViewCache---病例--未清除缓存，hasLoadUrl：${f.isLoaded}")
                    // 未清除缓存时：已加载过则刷新WebView，否则加载页面
                    if (f.isLoaded) {
                        // isLoaded is true, so the page was loaded before and only needs a
                        // refresh.
                        f.binding!!.webview.reload()
                    } else {
                        f.binding!!.webview.loadUrl(f.getUrl())
                    }

                    // 标记网页已加载
                    f.isLoaded = true
                }
            }
        }

        return Unit
    }

}
