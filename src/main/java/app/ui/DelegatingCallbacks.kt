/*
 * Serves three callback roles from one class, each reading processTarget differently: paging more
 * chat history for a share dialog, turning markdown links into click events, and styling markdown
 * tables from a Context. None of the methods shown read switching_field. onLoadMore and
 * configureTheme cast processTarget, so each throws ClassCastException unless it was given the
 * type it expects; resolve accepts any object.
 */
package app.ui

import ai.dorravex.app.R
import app.ui.home.ChatShareDialog
import app.ui.home.sendChatRequest
import ai.dorravex.app.utils.AppLogger
import android.content.Context
import android.view.View
import androidx.lifecycle.viewModelScope
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import home.LinkClickEvent
import io.noties.markwon.LinkResolver
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tables.TableTheme
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Shared implementation of several callback interfaces; [switching_field] selects the behaviour
 * where one interface is served for more than one purpose.
 */
class DelegatingCallbacks(
    val switching_field: Int,
    val processTarget: Any
) : TablePlugin.ThemeConfigure, LinkResolver, OnLoadMoreListener {

    override fun onLoadMore(layout: RefreshLayout) {
        val fragment = processTarget as ChatShareDialog
        val viewModel = fragment.viewModelProvider.value
        val questionType = fragment.pageSize
        // The pre-increment stores the new page in viewModel.phase before it is sent, so the
        // counter and the request agree; for example, phase 1 becomes 2 and page 2 is requested.
        val page = ++viewModel.phase
        val pageName = viewModel.currentContent
        // The request runs in the view model's scope, so it continues after this callback returns
        // and is cancelled when the view model is cleared.
        viewModel.viewModelScope.launch {
            sendChatRequest(page, questionType, pageName, viewModel, false)
        }
    }

    override fun resolve(view: View, link: String) {
        // The target only tags the log lines, so any object may be passed (MarkdownThemePlugin
        // passes itself).
        val renderer = processTarget
        try {
            if (link.contains(":")) {
                val parts = link.split(":")
                // A link is handled only when it splits into exactly three parts; for example,
                // "a:5:7" posts LinkClickEvent("a", 5, 7), while "a:5:x" posts menu id 0 because a
                // non-integer third part falls back to 0.
                if (parts.size == 3) {
                    val id = parts[0]
                    // A non-numeric middle part throws NumberFormatException, which is caught
                    // below and logged like the other rejected links.
                    val number = Integer.parseInt(parts[1])
                    val menuDatabaseId = parts[2].toIntOrNull()
                    EventBus.getDefault().post(LinkClickEvent(id, number, menuDatabaseId ?: 0))
                    return
                }
                AppLogger.v(renderer, "MarkdownRender", "linkResolver error: $link")
                return
            }
            AppLogger.v(renderer, "MarkdownRender", "linkResolver error: $link")
        } catch (e: Exception) {
            AppLogger.v(renderer, "MarkdownRender", "linkResolver error: $link")
        }
    }

    override fun configureTheme(builder: TableTheme.Builder) {
        val context = processTarget as Context
        val color = context.getColor(R.color.divider)
        builder.tableBorderColor(color)
        val size = context.resources.getDimensionPixelSize(R.dimen.corner_0_5)
        builder.tableBorderWidth(size)
        val padding = context.resources.getDimensionPixelSize(R.dimen.space_4)
        builder.tableCellPadding(padding)
        val color2 = context.getColor(R.color.cont_in)
        builder.tableHeaderRowBackgroundColor(color2)
        // A colour value of 0 is fully transparent, so odd and even rows get no background fill.
        builder.tableOddRowBackgroundColor(0)
        builder.tableEvenRowBackgroundColor(0)
    }
}
