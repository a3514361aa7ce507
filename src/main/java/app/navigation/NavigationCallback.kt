/*
 * Handles one of three callbacks chosen by kind. Kind 2 takes a boolean payment outcome and either
 * sends the stored JSON to the web page through the bridge or logs a failure. Kind 6 takes a
 * Result holding another page of patients, appends it to the sheet's adapter and closes the
 * refresh layout's load-more state. Every other kind turns a regex match of a citation number into
 * a markdown link string, using refs. The constructor arguments are cast according to kind, so
 * they must match the kind passed, or invoke throws ClassCastException.
 */
package app.navigation

import ai.dorravex.app.WebActivity
import ai.dorravex.app.utils.AppLogger
import android.util.Log
import api.DataResponse
import com.github.lzyzsd.jsbridge.CallBackFunction
import app.data.model.PatientListResponse
import app.ui.home.ChatShareDialog
import app.ui.home.RefsItem
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject

/**
 * sam单抽象方法包装类
 */
class NavigationCallback(
    typeName: Int,
    param1: Any?,
    param2: Any?
) : (Any?) -> Any? {
    /**
     * Only 2 and 6 get their own branch; every other value, 0 included, takes the citation branch.
     */
    val kind = typeName
    val first = param1
    val second = param2
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            2 -> {
                val activity = first as WebActivity
                val jsonObj = second as JSONObject
                val success = p1 as Boolean
                if (success) {
                    Log.w("DemoClient", "pay/success success")
                    val bridgeWebView: BridgeWebView = activity.binding.webview
                    // The reply callback is empty, so anything the page answers is ignored.
                    bridgeWebView.callHandler("CashDorravexResult", jsonObj.toString(), CallBackFunction { })
                } else {
                    AppLogger.info(activity, "pay/success fail")
                }
                return Unit
            }

            6 -> {
                val sheet = first as ChatShareDialog
                val smartRefreshLayout = second as SmartRefreshLayout
                // A Result is either a success or a failure, so at most one block below runs; a
                // success holding null runs neither and leaves load-more open.
                val result = p1 as Result<*>
                // 处理 Result的成功结果
                result.getOrNull()?.let { response ->
                    response as DataResponse<*>
                    // The payload must be a PatientListResponse, or this cast throws.
                    val newPatients = (response.data) as PatientListResponse
                    sheet.adapter?.let { adapter ->
                        adapter.items.addAll(newPatients.list)
                        adapter.notifyDataSetChanged()
                    }
                    // A page smaller than sheet.pageSize ends loading with no more data; e.g. pageSize 20
                    // with 12 items. A full page calls finishLoadMore(true). This runs even when the adapter is null.
                    if (newPatients.list.size < sheet.pageSize) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                    }
                }
                // 处理 Result 的失败结果
                result.exceptionOrNull()?.let { throwable ->
                    AppLogger.error(sheet, "PatientSelectionBottomSheet", "load more failed: ${throwable.message}")
                    // Reports the load as failed to the layout.
                    smartRefreshLayout.finishLoadMore(false)
                }
                return Unit
            }
            else -> {
                val refs = first as List<RefsItem>
                val typeId = second as String
                val p1 = p1 as kotlin.text.MatchResult
                // Group 1 must hold digits; if it is missing or not a number, the result is an
                // empty string.
                val origNum = p1.groups[1]?.value?.toIntOrNull() ?: return ""
                // 先通过mergedIndexes匹配，如果找不到再通过index匹配
                val refItem = refs.firstOrNull { it.mergedIndexes.isNotEmpty() && it.mergedIndexes.contains(origNum) }
                    ?: refs.firstOrNull { it.index == origNum }
                return if (refItem != null) {
                    val newNum = refItem.newIndex
                    val linkUrl  = "android.resource://ai.dorravex.app/drawable/drawable_citation_icon"
                    val sb = StringBuilder()
                    // With typeId "web", newNum 2 and origNum 5 this yields " [![🔗](uri)](web:2:5)
                    // ", an icon image wrapped in a link that carries both numbers.
                    sb.append(" [![🔗](")
                        .append(linkUrl)
                        .append(")](")
                        .append(typeId)
                        .append(":")
                        .append(newNum)
                        .append(":")
                        .append(origNum)
                        .append(") ")
                    sb.toString()
                } else {
                    ""
                }
            }
        }
    }

}
