package app.ui

import accessibility.ViewCommand

import ai.dorravex.app.R

import android.content.Context
import android.os.Build
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.viewModelScope

import org.greenrobot.eventbus.EventBus

import cancel.CancelListener

import compat.CompatUtils

import construction.InstanceFactory
import construction.UnsafeInstantiator

import controls.ViewAnchor

import fragment.CancelTarget

import graphics.ColorMath

import helper.MarkdownRenderer

import home.HomeFragment
import home.LinkClickEvent

import insets.Api30BarController
import insets.Api35BarController
import insets.BarController
import insets.InsetsListener
import insets.InsetsState

import io.noties.markwon.LinkResolver
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tables.TableTheme

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

import kotlinx.coroutines.launch

import ai.dorravex.app.utils.AppLogger

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.Util
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

import reflect.ReflectionHelper

import refresh.RefreshListener

import refreshing.RefreshSource

import screen.EdgeToEdgeActivity

import util.ThemeColors

/**
 * Shared implementation of several callback interfaces; [switching_field] selects the behaviour
 * where one interface is served for more than one purpose.
 */
class DelegatingCallbacks(
    val switching_field: Int,
    val processTarget: Any
) : ViewCommand, EventListener.Factory, EventSource.Factory, CancelListener,
    TablePlugin.ThemeConfigure, LinkResolver, RefreshListener, InstanceFactory {

    override fun closeDrawerIfOpen(drawerView: View): Boolean {
        val drawerLayout = processTarget as DrawerLayout
        // Returns true only when the drawer was actually closed, so the caller can tell the
        // command was handled.
        if (DrawerLayout.l(drawerView) && drawerLayout.getDrawerLockMode(drawerView) != 2) {
            drawerLayout.closeDrawer(drawerView, true)
            return true
        }
        return false
    }

    override fun onRequestRefresh(layout: RefreshSource) {
        val fragment = processTarget as HomeFragment
        val viewModel = fragment.viewModel
        val questionType = fragment.questionType
        // The count is incremented before launching, so each refresh requests the next page: count
        // 2 loads page 3.
        val page = ++viewModel.refreshCount
        val pageName = viewModel.pageName
        viewModel.viewModelScope.launch {
            viewModel.loadQuestions(page, questionType, pageName, false)
        }
    }

    override fun construct(): Any? {
        // Selector 11 calls the no-arg constructor; every other value allocates the class through
        // UnsafeInstantiator.
        when (switching_field) {
            11 -> {
                val defaultConstructor = processTarget as Constructor<*>
                try {
                    return defaultConstructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(defaultConstructor)
                            + "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The exception is unwrapped so the reported cause is what the constructor
                    // itself threw.
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(defaultConstructor)
                            + "' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                            e)
                }
            }
            else -> {
                val cls = processTarget as Class<*>
                try {
                    return UnsafeInstantiator.INSTANCE.newInstance(cls)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of " + cls
                            + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                            e)
                }
            }
        }
    }

    override fun onCancel() {
        (processTarget as CancelTarget).cancel()
    }

    override fun newEventSource(request: Request, listener: EventSourceListener): EventSource {
        return EventSources.a(
                processTarget as OkHttpClient,
                request,
                listener
        )
    }

    override fun resolve(view: View, link: String) {
        val renderer = processTarget as MarkdownRenderer
        try {
            // The expected link form is "id:number:menu", e.g. "abc:2:7" publishes ("abc", 2, 7).
            // A non-integer menu becomes 0; a bad number throws and is only logged.
            if (link.contains(":")) {
                val parts = link.split(":")
                if (parts.size == 3) {
                    val id = parts[0]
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

    override fun create(call: Call): EventListener {
        return Util.a(processTarget as EventListener, call)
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
        // A colour of 0 leaves odd and even rows transparent.
        builder.tableOddRowBackgroundColor(0)
        builder.tableEvenRowBackgroundColor(0)
    }
}
