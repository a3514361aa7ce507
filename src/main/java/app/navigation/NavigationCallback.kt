package app.navigation

import ai.dorravex.app.WebActivity
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import api.DataResponse
import app.auth.JsCallback
import app.bridge.BridgeMessage
import app.coroutines.HandlerResumeBlock
import app.data.model.PatientListResponse
import ai.dorravex.app.utils.AppLogger
import app.ui.home.ChatShareDialog
import app.ui.home.RefsItem
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.sequences.`SequencesKt___SequencesKt$minus$1`
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.future.FutureKt
import org.json.JSONObject
import java.util.concurrent.CompletableFuture

/**
 * sam单抽象方法包装类
 */
class NavigationCallback(
    typeName: Int,
    param1: Any?,
    param2: Any?
) : Function1<Any?, Any?> {
    /**
     * kind picks the branch; first and second are the captured values, and their types depend on
     * kind, while p1 is the call argument.
     */
    val kind = typeName
    val first = param1
    val second = param2
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val destination = first as NavDestination
                val navController = (second as NavControllerOwner).navController
                val builder = p1 as NavOptionsBuilder
                val animBuilder = NavigationLambda(2) as (AnimBuilder) -> Unit
                val anim = AnimBuilder()
                // Enter and exit start at -1 and keep that value unless the builder lambda sets
                // them.
                anim.enter = -1
                anim.exit = -1
                animBuilder.invoke(anim)
                val config = builder.config
                config.enterAnim = anim.enter
                config.exitAnim = anim.exit
                // Pop animations are always -1, whatever the builder lambda set.
                config.popEnterAnim = -1
                config.popExitAnim = -1
                // Pops up to the start destination when the current destination's parent is outside this graph's hierarchy
                if (destination is NavGraph) {
                    val hierarchy = generateSequence<NavDestination>(
                        destination,
                        NavigationLambda(7) as (NavDestination) -> NavDestination?
                    )
                    // generateSequence never yields null, so a null current destination or parent
                    // never matches, and the pop-up step then runs.
                    if (hierarchy.none { it == navController.currentDestination?.parent }) {
                        val graph = navController.graph
                        val startId = generateSequence<NavDestination>(
                            graph,
                            NavigationLambda(8) as (NavDestination) -> NavDestination?
                        ).last().impl.id
                        val popUpToBuilder = NavigationLambda(3) as (PopUpToBuilder) -> Unit
                        // popUpToId is set before the PopUpToBuilder lambda runs; only its
                        // inclusive flag is copied back afterwards.
                        builder.popUpToId = startId
                        val popUpTo = PopUpToBuilder()
                        popUpToBuilder.invoke(popUpTo)
                        builder.popUpToInclusive = popUpTo.inclusive
                    }
                }
                return Unit
            }

            1 -> {
                val navigator = first as Navigator
                val navigatorExtras = second as NavigatorExtras
                val p1 = p1 as NavigationEntry
                // Null means nothing was navigated: the entry has no destination, or the navigator
                // returned null.
                val navDestination = p1.destination ?: return null
                val outDestination =
                    navigator.navigate(navDestination, p1.arguments.toBundle(), navigatorExtras)
                        ?: return null
                // The same destination reuses the incoming entry; a different one pushes a new
                // entry onto navigator.state and returns that.
                return if (outDestination == navDestination) {
                    p1
                } else {
                    navigator.state.push(outDestination, outDestination.addInArgs(p1.arguments.toBundle()))
                }
            }

            2 -> {
                val activity = first as WebActivity
                val jsonObj = second as JSONObject
                val success = p1 as Boolean
                // A failed payment only logs and sends nothing to the page.
                if (success) {
                    Log.w("DemoClient", "pay/success success")
                    val bridgeWebView: BridgeWebView = activity.binding.webview
                    val message = BridgeMessage().apply {
                        val dataStr = jsonObj.toString()
                        if (!TextUtils.isEmpty(dataStr)) {
                            data = dataStr
                        }
                        // The counter is bumped first so each message gets a new number, e.g.
                        // counter 3 gives "JAVA_CB_3_<thread time ms>".
                        bridgeWebView.e += 1L
                        val id: String = "JAVA_CB_" + bridgeWebView.e +
                                "_" + SystemClock.currentThreadTimeMillis()
                        // The JsCallback is stored under the same id that becomes callbackId.
                        bridgeWebView.a[id] = JsCallback()
                        callbackId = id
                        if (!TextUtils.isEmpty("CashDorravexResult")) {
                            handlerName = "CashDorravexResult"
                        }
                    }
                    // When d is non-null the message is queued there instead of going through
                    // a(message).
                    if (bridgeWebView.d != null) {
                        bridgeWebView.d.add(message)
                    } else {
                        bridgeWebView.a(message)
                    }
                } else {
                    AppLogger.info(activity, "pay/success fail")
                }
                return Unit
            }

            3 -> {
                return `SequencesKt___SequencesKt$minus$1`.a(
                    first as Ref.BooleanRef,
                    second,
                    p1
                )
            }

            4 -> {
                return HandlerContext.A(
                    first as HandlerContext,
                    second as HandlerResumeBlock,
                    p1 as Throwable
                )
            }

            5 -> {
                return FutureKt.b(
                    first as CompletableFuture<*>,
                    second as Deferred<*>,
                    p1 as Throwable
                )
            }

            6 -> {
                val sheet = first as ChatShareDialog
                val smartRefreshLayout = second as SmartRefreshLayout
                val result = p1 as Result<*>
                // 处理 Result的成功结果
                result.getOrNull()?.let { response ->
                    response as DataResponse
                    val newPatients = (response.data) as PatientListResponse
                    sheet.adapter?.let { adapter ->
                        adapter.items.addAll(newPatients.list)
                        adapter.notifyDataSetChanged()
                    }
                    // A page smaller than sheet.pageSize takes p(); e.g. pageSize 20 with 12
                    // items. A full page calls o(true). This runs even when the adapter is null.
                    if (newPatients.list.size < sheet.pageSize) {
                        smartRefreshLayout.p()
                    } else {
                        smartRefreshLayout.o(true)
                    }
                }
                // 处理 Result 的失败结果
                result.exceptionOrNull()?.let { throwable ->
                    AppLogger.error(sheet, "PatientSelectionBottomSheet", "load more failed: ${throwable.message}")
                    // A Result holds either a value or an exception, so only one of these two
                    // blocks runs.
                    smartRefreshLayout.o(false)
                }
                return Unit
            }
            else -> {
                val refs = first as List<RefsItem>
                val typeId = second as String
                val p1 = p1 as kotlin.text.MatchResult
                // Group 1 must parse as an Int; otherwise the match is replaced by an empty
                // string.
                val origNum = p1.groups[1]?.value?.toIntOrNull() ?: return ""
                // 先通过mergedIndexes匹配，如果找不到再通过index匹配
                val refItem = refs.firstOrNull { it.mergedIndexes.isNotEmpty() && it.mergedIndexes.contains(origNum) }
                    ?: refs.firstOrNull { it.index == origNum }
                // With typeId "web", newIndex 2 and origNum 5 this yields "
                // [![🔗](<linkUrl>)](web:2:5) "; an unmatched number yields "".
                return if (refItem != null) {
                    val newNum = refItem.newIndex
                    val linkUrl  = "android.resource://ai.dorravex.app/drawable/drawable_citation_icon"
                    val sb = StringBuilder()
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
